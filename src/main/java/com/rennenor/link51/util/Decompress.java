/*
 * Extracts every entry of a zip file into a target folder whose path is prefixed verbatim to each
 * entry name, so location /data/x/ and entry a/b.pdf give /data/x/a/b.pdf. The constructor creates
 * the folder. unzip streams the entries in order, skips any whose resolved path leaves the folder,
 * creates folders for directory entries and copies file entries through one reused buffer.
 */
package com.rennenor.link51.util;

import android.util.Log;

import com.rennenor.link51.activity.CustomPDFViewerActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress {
	private String _zipFile; 
	private String _location; 

	public Decompress(String zipFile, String location) { 
		_zipFile = zipFile; 
		_location = location; 
		_dirChecker(""); 
	}

	/**
	 * Errors are logged and swallowed, so a failed unzip can leave a partial tree and the caller
	 * is not told. The file being written when it fails is removed.
	 */
	public void unzip() {
		 
		try (FileInputStream fin = new FileInputStream(_zipFile);
				ZipInputStream zin = new ZipInputStream(fin)) { 
			ZipEntry ze = null; 
			
			byte[] buffer = new byte[1024]; 
			while ((ze = zin.getNextEntry()) != null) { 
				Log.d("Decompress", "Unzipping " + ze.getName()); 
				CustomPDFViewerActivity.LOG.debug("Decompress.....Unzipping " + ze.getName()); 
				
				
				// For example, with location /data/x/ the entry ../y.pdf resolves to /data/y.pdf,
				// which does not start with /data/x/, so it is skipped.
				if(!_isInsideLocation(ze.getName())) {
					Log.w("Decompress", "Skipping entry outside target folder " + ze.getName());
					CustomPDFViewerActivity.LOG.error("Decompress.....Skipping entry outside target folder " + ze.getName());
					zin.closeEntry();
				}else if(ze.isDirectory()) { 
					_dirChecker(ze.getName()); 
				}else {
					
					if(!ze.getName().endsWith(".") && !ze.getName().endsWith("..")){
						File f = new File(_location+ze.getName());
						// Parent folders are made here because a zip may list a file before, or
						// without, its folder entry.
						File f1 = new File(f.getParent());
						if (!f1.exists())
							f1.mkdirs();
						
						try (FileOutputStream fout = new FileOutputStream(_location+ze.getName())) {
							int count;
							// read returns -1 at the end of the current entry, not of the archive,
							// so this loop copies exactly one file.
							while ((count = zin.read(buffer)) != -1) {
								fout.write(buffer, 0, count);
							}
						} catch (IOException e) {
							f.delete();
							// Rethrowing leaves the entry loop, so entries after the failed one
							// are not extracted.
							throw e;
						}

						zin.closeEntry();
					}
				}
			} 
			
		} catch(Exception e) { 
			e.printStackTrace();
			Log.e("Decompress", "unzip", e); 
			CustomPDFViewerActivity.LOG.error("Decompress.....unzip" +e.getMessage()); 
		} 
		
	}

	private boolean _isInsideLocation(String name) throws IOException {
		String base = new File(_location).getCanonicalPath();
		if (_location.endsWith("/") || _location.endsWith(File.separator)) {
			base = base.endsWith(File.separator) ? base : base + File.separator;
		}
		String target = new File(_location + name).getCanonicalPath();
		// The second test accepts an entry that resolves to the folder itself, whose canonical
		// path lacks the separator appended to base.
		return target.startsWith(base) || (target + File.separator).equals(base);
	}

	private void _dirChecker(String dir) { 
		File f = new File(_location + dir); 
		
		if(!f.isDirectory()) { 
			f.mkdirs(); 
		} 
	}
}
