/*
 * FileTailer passes each line read to fileUpdated; isFinnished true stops it.
 */
package com.zallador.wis.install.utils;

public interface IFileTailerListener {
	public void fileUpdated(String line);

	public boolean isFinnished();
}
