/*
 * Server answer to an upload request: a secure key, node URLs, per-block URL and uploaded flag,
 * the file's meta id and whether the upload is completed.
 */
package cn.sybedor.android.kss;

/**
 * 请求上传的结果，包含上传小块的任务描述，和文件上传成功后，外部的元数据ID
 * 
 */

public interface IKssUploadRequestResult {
	static final int STATUS_INIT = 0;
	static final int STATUS_COMPLETED = 1;
	
	static final int STATUS_ERROR = -1;

	byte[] getSecureKey();

	public String[] getNodeUrls();

	public int getBlockCount();

	public Block getBlock(int index);

	public static class Block {
		public boolean uploaded;
		public String url;

		public Block(String url, boolean uploaded) {
			this.url = url;
			this.uploaded = uploaded;
		}

		public boolean isUploaded() {
			return uploaded;
		}
	}

	public String getFileMeta();

	public boolean isCompleted();

}
