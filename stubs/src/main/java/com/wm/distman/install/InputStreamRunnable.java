// Stand-in for the installer host: reads one stream of a process that DistManUtils.execCommand runs.
package com.wm.distman.install;

import java.io.IOException;
import java.io.InputStream;

public interface InputStreamRunnable extends Runnable {
	void setInputStream(InputStream is);

	InputStream getInputStream();

	void setIOException(IOException ioe);

	IOException getIOException();
}
