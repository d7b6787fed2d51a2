package com.talsarix.meixin.agent.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file into the "records" cache directory unless it is already
 * there.
 *
 * @onPostExecute(Boolean) returns true if the file is available, false otherwise
 */

public class FileDownloadTask extends AsyncTask<String, Integer, Boolean> {
	/**
	 * The URL given to the constructor is used; arguments to execute are ignored.
	 */
	private String url;
	private Context context;

	public FileDownloadTask(Context context, String url) {
		this.url = url;
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return doDownload(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onDownloadResult(result);
	}

	/**
	 * Downloads the file at the URL given to the constructor; the arguments
	 * are ignored.
	 *
	 * @return : boolean indicating success / error while downloading
	 */

	protected Boolean doDownload(String... url) {
		return fetchFile(this.url);
	}

	protected void onDownloadResult(Boolean result) {
		if (!result) {
			System.out.println("sorry");
		} else {
			System.out.println("ok");
		}
	}

	/**
	 * Downloads the file unless it is already cached.
	 *
	 * @param strURL
	 *            : URL of the file
	 * @return : false if an error occurred or the download failed, true otherwise
	 */

	private boolean fetchFile(String strURL) {
		boolean result = true;
		String path = "";
		try {
			URL url = new URL(strURL);
			// The cache name is the last segment of the URL path, and url.getFile() keeps any
			// query string in it. URLs ending ".../voice/abc.amr" from different folders share
			// records/abc.amr.
			File file = new File(url.getFile());
			String fileName = file.getName();
			path = CacheDirs.getCacheFile(context, "records", fileName).getPath();
			File checkfile = new File(path);
			// Any existing file counts as available; its size and content are not checked.
			if (!checkfile.exists()) {
				result = downloadFile(strURL);
			} else {
				System.out.println("file exists!");
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Downloads the file into the cache.
	 *
	 * @return : true if the file exists after downloading
	 */
	private boolean downloadFile(String url) throws Exception {
		HttpURLConnection connection = null;
		BufferedInputStream reader = null;
		BufferedOutputStream writer = null;
		File file = null;
		int len;
		String dir = "records";
		String fileName = "";
		try {
			URL u = new URL(url);
			 connection = (HttpURLConnection) u.openConnection();
			 // Both connect and read time out after 30 seconds.
			 connection.setConnectTimeout(30 * 1000);
			 connection.setReadTimeout(30 * 1000);
			 connection.setDoInput(true);

		      reader = new BufferedInputStream(connection.getInputStream());

			File file2 = new File(u.getFile());
			fileName = file2.getName();
			file = CacheDirs.getCacheFile(context, dir, fileName);
			if (!file.exists()) {
				// The cache directory may not exist yet, so parents are created before the file.
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				file.createNewFile();
			}
			// FileOutputStream truncates the file, so each download replaces its contents.
			writer = new BufferedOutputStream(new FileOutputStream(file));
			byte[] buf = new byte[1024];

			while ((len = reader.read(buf)) != -1) {
				writer.write(buf, 0, len);
				writer.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A partial file is removed so that a later fetch downloads it again.
			if (file != null) {
				file.delete();
			}
			// Rethrown wrapped so that fetchFile reports false.
			throw new Exception(e);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (writer != null) {
					writer.close();
				}
				if (connection != null) {
					connection.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw new Exception(e);
			}
		}
		// True only when the file exists; a zero-byte response still counts as success.
		return file != null && file.exists() ? true : false;
	}
}
