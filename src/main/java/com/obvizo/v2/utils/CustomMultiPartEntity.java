package com.obvizo.v2.utils;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A multipart body that tells its listener how many bytes of it have been written so far, so an
 * upload can show its progress.
 */
@SuppressWarnings("deprecation")
public class CustomMultiPartEntity extends MultipartEntity {

	private final ProgressSubmitListener mListener;

	/** Told the count of bytes written so far, after each write. */
	public interface ProgressSubmitListener {
		void transferred(long pNum);
	}

	public CustomMultiPartEntity(HttpMultipartMode pMode, ProgressSubmitListener pListener) {
		super(pMode);
		mListener = pListener;
	}

	@Override
	public void writeTo(final OutputStream pOut) throws IOException {
		super.writeTo(new FilterOutputStream(pOut) {
			private long mTransferred = 0;

			@Override
			public void write(byte[] pBuffer, int pOffset, int pLength) throws IOException {
				out.write(pBuffer, pOffset, pLength);
				mTransferred += pLength;
				mListener.transferred(mTransferred);
			}

			@Override
			public void write(int pByte) throws IOException {
				out.write(pByte);
				mTransferred++;
				mListener.transferred(mTransferred);
			}
		});
	}
}
