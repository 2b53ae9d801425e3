/*
 * Performs HTTP transfers: GET requests through Apache DefaultHttpClient, which return a buffered
 * body stream only on status 200, file downloads built on those requests, and multipart POST
 * uploads through HttpURLConnection. Each download and upload helper catches its own exceptions
 * and reports the outcome as a boolean. The queue-aware loops copy 32 KB chunks, write running
 * byte totals into a QueueListItem's Progress, and poll the shared static stopTransmission flag
 * between chunks. downloadURL and the String-based uploadFile take their item from the head of
 * Env.QueueList, so that queue must hold the matching item first.
 */
package com.wellarel.util;

import android.net.Uri;
import android.os.AsyncTask;

import com.wellarel.manager.WifiDasConnectionManager;
import com.wellarel.wifidas.pad.Env;
import com.wellarel.wifidas.pad.WifiDasApp;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetUtil {
	/**
	 * Each transfer loop checks this flag after a chunk is read and before that chunk is written.
	 * It then clears the flag, so one stop request ends whichever loop sees it first and the next
	 * transfer runs normally.
	 */
	public static boolean stopTransmission = false;

	/**
	 * replaceFirst treats Env.WiFi_RootPath as a regular expression. Uri.encode also encodes
	 * slashes, and the replaces turn them back, so "/a b/c.mp4" becomes "%2Fa%20b%2Fc.mp4" and
	 * then "/a%20b/c.mp4" after Env.WiFi_PlayRoot.
	 */
	public static String convertWiFiPlayPath(String path) {
		String tempS = path.replaceFirst(Env.WiFi_RootPath, "");
		tempS = Uri.encode(tempS).replace("%2F", "/").replace("%2f", "/");
		return Env.WiFi_PlayRoot + tempS;

	}

	/**
	 * A non-200 reply leaves the stream null, so the first read throws and the catch returns
	 * false, as it does for any I/O failure.
	 */
	public static boolean doDownloadURL(String url, String savepath,
			boolean overwirte) {
		boolean Success = false;
		int nRead;
		byte[] buf;

		try {
			InputStream is = doRequest(url);
			FileOutputStream out = new FileOutputStream(savepath);
			buf = new byte[32768];
			while ((nRead = is.read(buf)) != -1) {
				out.write(buf, 0, nRead);
			}
			out.flush();
			out.close();
			return true;
		} catch (Exception e) {
			WifiDasApp.printStackTrace(e);
		}
		return Success;
	}

	/**
	 * Stops after length bytes or at end of stream, whichever comes first, and returns true either
	 * way; with length 2500 the reads ask for 1024, 1024, then 452 bytes.
	 */
	public static boolean doDownloadURL(String url, String savepath,
			boolean overwirte, int length) {
		boolean Success = false;

		int nRead;
		byte[] buf;
		int dataLength = 0;

		try {
			InputStream is = doRequest(url);
			FileOutputStream out = new FileOutputStream(savepath);
			buf = new byte[1024];
			while (dataLength < length) {
				// Reads no further than length bytes in all.
				nRead = is.read(buf, 0, Math.min(buf.length, length - dataLength));
				if (nRead != -1) {
					out.write(buf, 0, nRead);
				} else {
					break;
				}
				dataLength += nRead;
			}
			out.flush();
			out.close();
			return true;
		} catch (Exception e) {
			WifiDasApp.e(e.toString());
		}
		return Success;
	}

	public static InputStream doRequest(String url) throws ClientProtocolException,
			IOException, URISyntaxException {
		return doRequest(url, new BasicHttpParams());
	}
	
	public static InputStream doRequest(String url, HttpParams httpParameters) throws ClientProtocolException,
	IOException, URISyntaxException {
		// Stays null for any status other than 200; callers that read the result straight away end
		// in their catch block, and downloadFile checks for it first.
		InputStream returnValue = null;
		// Spaces and '+' become %20 and an encoded slash becomes '/', so "a b+c%2Fd" turns into
		// "a%20b%20c/d"; anything URI still rejects throws URISyntaxException to the caller.
		url = url.trim().replace(" ","%20").replace("+","%20").replace("%2F", "/");

		if (url.indexOf("modelcheck") == -1)
			WifiDasApp.v("doRequest:" + url);

		URI uri = new URI(url);

		// 創建HTTP請求
		DefaultHttpClient hc = new DefaultHttpClient(httpParameters);
		// 生成請求對象
		HttpGet request = new HttpGet(uri);
		// 執行請求
		HttpResponse rp = hc.execute(request);
		// 判斷是否請求成功
		if (rp.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
			HttpEntity entity = rp.getEntity();
			returnValue = new BufferedInputStream(entity.getContent(), 8192);
		}
		return returnValue;
	}
	
	public static InputStream doRequest(String url, int timeOut) throws ClientProtocolException,
			IOException, URISyntaxException {
		
		// timeOut is in milliseconds and bounds both the connection attempt and each socket read.
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeOut);
		HttpConnectionParams.setSoTimeout(httpParameters, timeOut);
		return doRequest(url,httpParameters);
	}

	/**
	 * Succeeds only when the finished file's length equals qItem.Size; otherwise the file is
	 * deleted. With Size 100000 and a stop seen on the third read, 65536 bytes are written, so the
	 * file goes and false is returned.
	 */
	public static boolean downloadFile(QueueListItem qItem) {
		boolean Success = false;
		try {
			double total = 0;
			// Prints the double as a whole number with no grouping, so 1048576.0 logs as 1048576.
			NumberFormat formatString = new DecimalFormat(
					"#############");
			NumberFormat formatPercentage = new DecimalFormat("#0.00");
			String FileSize = formatString
					.format(qItem.Size);
			WifiDasApp.d("downloadFile: " + qItem.Name + " --> Start(Size:"
					+ FileSize + ")");

			InputStream is = doRequest(qItem.SourcePath);
			// Not fetched (e.g. 404): fails before an empty target file is made.
			if (is == null) return Success;
			FileOutputStream out = new FileOutputStream(qItem.TargetPath);
			byte[] buf;
			int bufferSize = 32768;
			buf = new byte[bufferSize];

			int nRead;
			while ((nRead = is.read(buf)) != -1) {
				if (stopTransmission) {
					stopTransmission = false;
					break;
				}
				out.write(buf, 0, nRead);
				total += nRead;
				qItem.Progress = total;

				WifiDasApp.d("downloadFile: "
						+ formatString.format(total) + " / " + FileSize
						+ " ( "
						+ formatPercentage.format(total / qItem.Size * 100)
						+ "% )");
			}
			out.flush();
			out.close();

			File newfile = new File(qItem.TargetPath);
			if (qItem.Size != newfile.length()) {
				WifiDasApp.d("downloadFile: " + qItem.Name
						+ " --> Fail(Size:" + newfile.length() + ")");
				// 刪除下載的檔案
				newfile.delete();
			} else {
				WifiDasApp.d("downloadFile: " + qItem.Name
						+ " --> Finish(Size:" + newfile.length() + ")");
				Success = true;
			}
		} catch (Exception e) {
			WifiDasApp.e(e.toString());
		}
		return Success;
	}

	/**
	 * Size and Progress come from the head of Env.QueueList, and an empty queue throws into the
	 * catch. Unlike downloadFile, a length mismatch only logs and returns false, and the partial
	 * file stays.
	 */
	public static boolean downloadURL(String url, String savepath,
			boolean overwirte) {
		boolean Success = false;
		try {
			QueueListItem qItem = Env.QueueList.get(0);
			float total = 0;
			DecimalFormat formatter = new DecimalFormat("#0.00");
			WifiDasApp.d("downloadFile: " + qItem.Name + " --> Start(Size:"
					+ qItem.Size + ")");

			int nRead;
			byte[] buf;
			InputStream is = doRequest(url);
			FileOutputStream out = new FileOutputStream(savepath);
			int bufferSize = 32768;
			buf = new byte[bufferSize];
			while ((nRead = is.read(buf)) != -1) {
				if (stopTransmission) {
					stopTransmission = false;
					break;
				}
				out.write(buf, 0, nRead);
				total += nRead;
				qItem.Progress = total;
				WifiDasApp.d("downloadFile: " + total + " / " + qItem.Size
						+ " ( " + formatter.format(total / qItem.Size * 100)
						+ "% )");
			}
			out.flush();
			out.close();

			File newfile = new File(savepath);
			if (qItem.Size != newfile.length()) {
				WifiDasApp.d("downloadFile: " + qItem.Name
						+ " --> Fail(Size:" + newfile.length() + ")");
			} else {
				WifiDasApp.d("downloadFile: " + qItem.Name
						+ " --> Finish(Size:" + newfile.length() + ")");
				Success = true;
			}
		} catch (Exception e) {
			WifiDasApp.e(e.toString());
		}
		return Success;
	}

	/**
	 * Null when the connection manager reports no connection or the request throws.
	 */
	public static String getFirmwareVersion() {
		String ver = null;
		if (WifiDasConnectionManager.instance().isConnect()) {
			try {
				InputStream is = NetUtil.doRequest(Env.WiFi_FirmwareVersion);
				ver = StringUtil.valueOf(is);
			} catch (Exception e) {

				WifiDasApp.printStackTrace("Get Firmware Version Fail.", e);
			}
		}
		return ver;
	}

	public static boolean isWifiDasUrl(String path) {
		return path.indexOf("http://") >= 0;
	}

	public static boolean setDatetime() {
		boolean isOK = false;
		SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmyyyy");
		String currentDatetime = sdf.format((new Date()));
		// Whole hours from UTC without daylight saving, truncated toward zero: +5:30 (19800000 ms)
		// gives 5, -3:30 gives -3.
		int timezone = TimeZone.getDefault().getRawOffset() / 3600 / 1000;
		WifiDasApp.d("currentDatetime(MMddHHmmyyyy)=" + currentDatetime + " " + timezone);
		try {
			String URLString = Env.WiFi_SetDatetime + currentDatetime +"&TimeZ&" + timezone;
		    InputStream is = NetUtil.doRequest(URLString,2000);
			String datetime = StringUtil.valueOf(is);
			// Any non-empty reply within the 2000 ms limits counts as success.
			if (!"".equals(datetime)) {
				WifiDasApp.d("set time filish==>" + datetime);
				isOK = true;
			}
		} catch (Exception e) {

			WifiDasApp.printStackTrace(e);

		}
		return isOK;
	}

	/**
	 * true is set only after getInputStream returns. An error status throws there, so it ends in
	 * the catch with false, as any I/O failure does.
	 */
	public static boolean uploadFile(QueueListItem qItem) {
		boolean Success = false;
		try {
			float total = 0;
			NumberFormat formatString = new DecimalFormat(
					"#############");
			NumberFormat formatPercentage = new DecimalFormat("#0.00");
			String FileSize = formatString
					.format(qItem.Size);
			WifiDasApp.d("uploadFile: " + qItem.Name + " --> Start(Size:"
					+ FileSize + ")");

			// URLEncoder turns spaces into '+' and '/' into %2F, and only those two are undone, so
			// "/dir/my file+1.txt" becomes "/dir/my file%2B1.txt".
			String newName = URLEncoder.encode(qItem.TargetPath);
			newName = newName.replace("%2F", "/");
			newName = newName.replace("+", " ");

			// 向server 傳的檔名
			WifiDasApp.d("upload new Name: " + newName);

			// 要連結的位址
			URL url = new URL(Env.WiFi_UploadUrl);
			WifiDasApp.d("upload url: " + Env.WiFi_UploadUrl);

			String end = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";
			StringBuffer formHead = new StringBuffer();
			formHead.append(twoHyphens + boundary + end);
			formHead.append("Content-Disposition: form-data; name=\"filename\";"
					+ "filename=\""
					+ newName
					+ "\"" + end);
			formHead.append("Content-Disposition: filesize=\"" + FileSize + "\""
					+ end);
			formHead.append(end);

			// 建立連線
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);

			// writeBytes sends one byte per char, so the header's length counts its bytes.
			// Fixed-length mode takes an int and needs exactly this many bytes written, which is
			// why anything above Integer.MAX_VALUE returns false before connecting.
			double lengthStream = qItem.Size + formHead.length();
			if (lengthStream > Integer.MAX_VALUE) {
				// FileSize大于2147483647
				return false;
			}
			con.setFixedLengthStreamingMode((int) lengthStream);

			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);
			con.setRequestProperty("Content-Length",
					formatString.format(lengthStream));

			WifiDasApp.d("ready to connect.");
			con.connect();
			WifiDasApp.d("connected.");

			DataOutputStream ds = new DataOutputStream(con.getOutputStream());

			ds.writeBytes(formHead.toString());

			// 取得檔案的FileInputStream
			FileInputStream fStream = new FileInputStream(qItem.SourcePath);
			// 設定每次寫入32KB
			int bufferSize = 32768;
			byte[] buffer = new byte[bufferSize];
			int length = -1;
			// 從檔案讀取資料到緩衝區
			while ((length = fStream.read(buffer)) != -1) {
				if (stopTransmission) {
					stopTransmission = false;
					break;
				}
				ds.write(buffer, 0, length);
				total += length;
				qItem.Progress = total;
				WifiDasApp.d("uploadFile: " + formatString.format(total) + " / " + FileSize
						+ " ( " +  formatPercentage.format(total/qItem.Size*100) + "% )");
			}
			fStream.close();
			ds.flush();

			InputStream is = con.getInputStream();
			ds.close();
			con.disconnect();

			WifiDasApp.d("uploadFile: " + qItem.Name + " --> Finish(Size:"
					+ FileSize + ")");
			Success = true;

		} catch (Exception e) {
			WifiDasApp.printStackTrace("Upload Fail.", e);

		}
		return Success;
	}

	/**
	 * Rounds half-even to a whole number with no grouping, so 1234.0 becomes "1234".
	 */
	public static boolean uploadFile(String uploadurl, String uploadfile,
			String savepath, double size) {
		NumberFormat formatString = new DecimalFormat(
				"#############");
		String filesize = formatString.format(size);
		return uploadFile(uploadurl, uploadfile, savepath, filesize);
	}

	/**
	 * An empty queue, a non-numeric filesize or a failed reply all end in the catch with false.
	 */
	public static boolean uploadFile(String uploadurl, String uploadfile,
			String savepath, String filesize) {
		boolean Success = false;
		try {
			float total = 0;
			String end = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";
			QueueListItem qItem = Env.QueueList.get(0);
			WifiDasApp.d("uploadFile: " + qItem.Name + " --> Start(Size:"
					+ qItem.Size + ")");

			String newName = URLEncoder.encode(savepath);
			newName = newName.replace("%2F", "/");
			newName = newName.replace("+", " ");

			// 向server 傳的檔名
			WifiDasApp.d("upload new Name: " + newName);

			// 要連結的位址
			URL url = new URL(uploadurl);
			WifiDasApp.d("upload url: " + uploadurl);

			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);

			// For filesize "1000" and name "/a.txt", this is 1000 + 106 + 6 + 4 = 1116.
			double lengthStream = Double.parseDouble(filesize) + 106
					+ newName.length() + filesize.length();
			if (lengthStream > Integer.MAX_VALUE) {
				// FileSize大于2147483647
				return false;
			}
			con.setFixedLengthStreamingMode((int) lengthStream);

			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);
			con.setRequestProperty("Content-Length",
					new DecimalFormat("#############")
							.format(lengthStream));

			WifiDasApp.d("ready to connect.");
			con.connect();
			WifiDasApp.d("connected.");

			DataOutputStream ds = new DataOutputStream(con.getOutputStream());
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"filename\";"
					+ "filename=\"" + newName + "\"" + end);
			ds.writeBytes("Content-Disposition: filesize=\"" + filesize + "\""
					+ end);
			ds.writeBytes(end);

			FileInputStream fStream = new FileInputStream(uploadfile);

			int bufferSize = 32768;
			byte[] buffer = new byte[bufferSize];
			int length = -1;
			while ((length = fStream.read(buffer)) != -1) {
				if (stopTransmission) {
					stopTransmission = false;
					break;
				}
				ds.write(buffer, 0, length);
				total += length;
				qItem.Progress = total;
				DecimalFormat formatter = new DecimalFormat("#0.00");
				WifiDasApp.d("uploadFile: " + total + " / " + qItem.Size + " ( "
						+ formatter.format(total / qItem.Size * 100) + "% )");
			}
			fStream.close();
			ds.flush();

			InputStream is = con.getInputStream();
			ds.close();

			WifiDasApp.d("uploadFile: " + qItem.Name + " --> Finish(Size:"
					+ qItem.Size + ")");
			Success = true;

		} catch (Exception e) {
			WifiDasApp.printStackTrace("Upload Fail.", e);
			WifiDasApp.e(e.toString());
		}
		return Success;
	}

	/**
	 * Sends a GET for params[0] on the background thread and discards the result; failures are
	 * only logged.
	 */
	public static class HttpGet_Async extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			String url = params[0];
			try {
				WifiDasApp.d("Start to HttpGet_Async");
				NetUtil.doRequest(url);
			} catch (Exception e) {
				WifiDasApp.e("HttpGet_Async-Error");
				WifiDasApp.printStackTrace(e);
			}
			return null;
		}
	}

}
