/*
 * Runs once on a pool thread. It takes the existing file length as the start offset, reports
 * preDownload, then downloads with DownloadHttpClient, sending a Range request and appending when
 * part of the file exists. Progress is reported only when the whole percent changes, and every
 * exception maps to a DownloadReceiver error code. stop may be called from another thread: it sets
 * a volatile flag checked in the copy loop and closes the client to unblock a pending read. After
 * that, neither a finish nor a network error is reported.
 */
package com.bp.sdkplatform.download.core;

import android.content.Context;

import com.bp.sdkplatform.download.exception.DownloadException;
import com.bp.sdkplatform.download.exception.FileAlreadyExistException;
import com.bp.sdkplatform.download.exception.NoMemoryException;
import com.bp.sdkplatform.download.utils.DownloadHttpClient;
import com.bp.sdkplatform.download.utils.DownloadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * 一个下载任务: 把url下载到 FILE_ROOT/文件名, 已有部分文件时用Range续传;
 * 在后台线程运行, 经DownloadTaskListener报告开始、进度、完成和错误
 */
public class DownloadTask implements Runnable {

	private final Context mContext;
	private final String mUrl;
	private final File mFile;
	private final DownloadTaskListener mListener;
	/**
	 * Created inside download on the worker thread; a stop that comes before the client exists is
	 * caught by the mStopped check right after creation.
	 */
	private DownloadHttpClient mClient;
	private volatile boolean mStopped = false;
	/**
	 * -1 means the size is unknown because there was no Content-Length; mPercent starts at -1, so
	 * the first computed percent, even 0, always triggers an update.
	 */
	private long mTotalSize = -1;
	private long mDownloadSize = 0;
	private int mPercent = -1;

	public DownloadTask(Context context, String url, DownloadTaskListener listener) {
		mContext = context;
		mUrl = url;
		mFile = new File(DownloadUtils.FILE_ROOT, DownloadUtils.getFileName(url));
		mListener = listener;
	}

	public String getUrl() {
		return mUrl;
	}

	public long getTotalSize() {
		return mTotalSize;
	}

	public long getDownloadSize() {
		return mDownloadSize;
	}

	public int getPercent() {
		return mPercent;
	}

	/** 暂停: 断开连接, 不再报告 */
	public void stop() {
		mStopped = true;
		DownloadHttpClient client = mClient;
		if (client != null) {
			client.close();
		}
	}

	@Override
	public void run() {
		// The resume point is the bytes already on disk; preDownload also reads this value to flag
		// a resume.
		mDownloadSize = mFile.length();
		mListener.preDownload(this);
		try {
			download();
			// A stopped task ends silently, because DownloadHelper already removed it when
			// pausing.
			if (!mStopped) {
				mListener.finishDownload(this);
			}
		} catch (FileAlreadyExistException e) {
			mListener.errorDownload(this, DownloadReceiver.ERROR_FILE_EXIST, e.getMessage());
		} catch (NoMemoryException e) {
			mListener.errorDownload(this, DownloadReceiver.ERROR_NO_MEMORY, e.getMessage());
		} catch (DownloadException e) {
			mListener.errorDownload(this, DownloadReceiver.ERROR_OTHER, e.getMessage());
		} catch (MalformedURLException | IllegalArgumentException e) {
			// url不合法
			mListener.errorDownload(this, DownloadReceiver.ERROR_OTHER, e.toString());
		} catch (IOException e) {
			// An IOException after stop is the expected result of closing the client and is
			// dropped. Otherwise the current connectivity chooses between NET_BROKEN and
			// NO_NETWORK, and DownloadHelper keeps the URL for resuming in both cases.
			if (!mStopped) {
				int code = DownloadUtils.isNetworkAvailable(mContext) ? DownloadReceiver.ERROR_NET_BROKEN
						: DownloadReceiver.ERROR_NO_NETWORK;
				mListener.errorDownload(this, code, e.toString());
			}
		}
	}

	private void download() throws IOException, DownloadException {
		long start = mDownloadSize;
		mClient = DownloadHttpClient.newInstance("DownloadTask");
		// Covers a stop that arrived before mClient was set: stop found no client to close, so the
		// task quits here.
		if (mStopped) {
			return;
		}
		OutputStream out = null;
		try {
			HttpGet get = new HttpGet(mUrl);
			if (start > 0) {
				// Open-ended range; for example, 5000 bytes on disk sends "bytes=5000-".
				get.addHeader("Range", "bytes=" + start + "-");
			}
			HttpResponse response = mClient.execute(get);
			int code = response.getStatusLine().getStatusCode();
			long length = response.getEntity().getContentLength();
			// With a partial file, 416 means the offset is at or past the end. A 200 whose length
			// equals the file size means the server ignored Range and the file is already
			// complete. Both cases end as FILE_EXIST, with the total set to the file size.
			if (start > 0 && (code == 416 || (code == 200 && length == start))) {
				// 文件早已下完
				mTotalSize = start;
				throw new FileAlreadyExistException("file already exists: " + mFile.getName());
			}
			// A 200 means the whole file was sent, so the local part is dropped: start 0 makes the
			// stream below overwrite instead of append. Any status other than 200 or 206 is an
			// error.
			if (code == 200) {
				start = 0;
			} else if (code != 206) {
				throw new DownloadException("HTTP " + code + " " + response.getStatusLine().getReasonPhrase());
			}
			// For 206 the Content-Length covers only the remaining part, so the total is offset
			// plus length; for example, 5000 on disk and 15000 remaining gives 20000. A length of
			// -1 leaves the total unknown.
			mTotalSize = length >= 0 ? start + length : -1;
			// Only the bytes still to come are compared with free space, and a length of -1 never
			// fails this test.
			if (length > DownloadUtils.getAvailableStorage()) {
				throw new NoMemoryException("no space left for " + mFile.getName());
			}

			mFile.getParentFile().mkdirs();
			// Appends only when resuming; mDownloadSize is reset to start, so a 200 restart counts
			// from 0.
			out = new FileOutputStream(mFile, start > 0);
			mDownloadSize = start;
			InputStream in = response.getEntity().getContent();
			byte[] buffer = new byte[8192];
			int n;
			// mStopped is checked before each read; a read blocked on the network ends with an
			// IOException once stop closes the client.
			while (!mStopped && (n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				mDownloadSize += n;
				// Integer percent of the total; for example 10000 of 20000 gives 50. With an
				// unknown total it stays 0, so only the first chunk reports progress.
				int percent = mTotalSize > 0 ? (int) (mDownloadSize * 100 / mTotalSize) : 0;
				if (percent != mPercent) {
					mPercent = percent;
					mListener.updateProcess(this);
				}
			}
			// A stream that ends before a known total becomes an IOException, so run reports it as
			// a network error and the URL stays resumable; with an unknown total, any end counts
			// as complete.
			if (!mStopped && mTotalSize >= 0 && mDownloadSize < mTotalSize) {
				throw new IOException("connection closed at " + mDownloadSize + " of " + mTotalSize + " bytes");
			}
		} finally {
			if (out != null) {
				out.close();
			}
			// The client is closed on every path: success, error or stop.
			mClient.close();
		}
	}
}
