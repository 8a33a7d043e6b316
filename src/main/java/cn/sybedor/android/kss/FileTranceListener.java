/*
 * Aggregates the progress of a chunked transfer for one outer listener. Each chunk gets a
 * ChunkListaner that turns absolute in-chunk positions into byte deltas and passes them up. The
 * owner adds those deltas to offset, but only for its own direction (send for uploads, receive for
 * downloads), and forwards them. Totals from a chunk are shifted by offset, so the outer listener
 * sees whole-file numbers.
 */
package cn.sybedor.android.kss;

import cn.sybedor.android.http.IKscTransferListener;

/**
 * 分块传送时，外部保存文件传送的进度信息。当传送新小块时，调用
 * {@link #createChunkListener(long)}创建新的侦听器，并将其用于传送小块，底层会通知其进
 * 度。然后{@link ChunkListaner}将累计的进度通知外层的侦听器
 */
public class FileTranceListener {
	private final IKscTransferListener listener;
	private final boolean isDownload;

	private long offset;

	public FileTranceListener(IKscTransferListener listener, boolean isDownload) {
		this.listener = listener;
		this.isDownload = isDownload;
	}

	/**
	 * 传送小块时，调用此方法可创建新的侦听器。 此后在此侦听器的状态改变，此类都会收到通知并进行统计之类的工作
	 * 
	 * @param len 小块大小
	 * @return 侦听器
	 */
	public IKscTransferListener createChunkListener(long len) {
		if (isDownload) {
			return new ChunkListaner(this, len, offset);
		} else {
			return new ChunkListaner(this, offset, len);
		}
	}

	public void updateSendTotal(long total) {
		if (isDownload) return;
		// Example: with offset 4096 and a chunk total of 1024, the outer listener gets 5120; in a
		// download this call does nothing.
		listener.setSendTotal(offset + total);
	}

	public void updateReceiveTotal(long total) {
		if (!isDownload) return;
		listener.setReceiveTotal(offset + total);
	}

	public void updateSendPos(long pos) {
		if (!isDownload) {
			// An absolute position replaces offset rather than adding to it.
			offset = pos;
		}
		listener.setSendPos(pos);
	}

	public void updateReceivePos(long pos) {
		if (isDownload) {
			offset = pos;
		}
		listener.setReceivePos(pos);
	}

	private void addSent(long sended) {
		if (!isDownload) {
			offset += sended;
		}
		listener.sended(sended);
	}

	private void addReceived(long received) {
		if (isDownload) {
			offset += received;
		}
		listener.received(received);
	}

	class ChunkListaner implements IKscTransferListener {
		private FileTranceListener owner;

		private long sentBytes;
		private long receivedBytes;

		/**
		 * The two base arguments are not stored; both counters start at zero, and the two calls
		 * below forward zero-byte deltas.
		 */
		ChunkListaner(FileTranceListener owner, long sendBase, long receiveBase) {
			this.owner = owner;

			sentBytes = 0L;
			receivedBytes = 0L;

			setSendPos(0);
			setReceivePos(0);
		}

		public void setSendTotal(long total) {
			owner.updateSendTotal(total);
		}

		public void setReceiveTotal(long total) {
			owner.updateReceiveTotal(total);
		}

		public void setSendPos(long pos) {
			// Example: after 100 bytes were sent, setSendPos(300) forwards sended(200), and
			// sentBytes becomes 300.
			sended(pos - sentBytes);
		}

		public void setReceivePos(long pos) {
			received(pos - receivedBytes);
		}

		public void sended(long len) {
			owner.addSent(len);
			sentBytes += len;
		}

		public void received(long len) {
			owner.addReceived(len);
			receivedBytes += len;
		}
	}
}
