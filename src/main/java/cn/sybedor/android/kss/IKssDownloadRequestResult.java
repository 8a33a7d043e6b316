package cn.sybedor.android.kss;

/**
 * 请求下载的结果，包含下载的文件的相关信息。
 */
public interface IKssDownloadRequestResult {
	public static final int STATUS_OK = 0;
	public static final int STATUS_ERROR = -1;

	/**
	 * 下载请求的状态码。成功时{@link #STATUS_OK}。
	 * 
	 * @return 状态码
	 */
	public int getStatus();

	/**
	 * 下载失败的信息。
	 * 
	 * @return 失败信息
	 */
	public String getMessage();

	/**
	 * 下载文件已存储的块的数量
	 * 
	 * @return 块数量
	 */
	public int getBlockCount();

	/**
	 * 获得每个块的信息。
	 * 
	 * @param index 块索引
	 * @return 已存的块的信息
	 */
	public Block getBlock(int index);

	/**
	 * 下载文件的长度。
	 * 
	 * @return 文件的字节长度
	 */
	public long getTotalSize();

	/**
	 * 文件最后一次的修改时间。
	 * 
	 * @return 文件修改时间
	 */
	public long getModifyTime();

	/**
	 * 文件的HASH值。
	 * 
	 * @return HASH串
	 */
	public String getHash();

	public String[] getBlockUrls(long offset);

	public byte[] getSecureKey();

	/**
	 * 每个块数据的描述。
	 * 
	 * @see IKssUploadRequestResult.Block
	 */
	public static class Block {
		/**
		 * Size is in bytes. urls are the addresses for this block's data.
		 */
		public final String hash;
		public final String[] urls;
		public final long size;

		public Block(String hash, String[] urls, long size) {
			super();
			this.hash = hash;
			this.urls = urls;
			this.size = size;
		}

		/**
		 * Returns the stored array itself, so changes made by the caller are seen by this block.
		 */
		public String[] getUrls() {
			return this.urls;
		}

	}
}
