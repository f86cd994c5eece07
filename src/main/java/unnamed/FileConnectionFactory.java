/*
 * Lazily creates one file-connection manager. The platform FileConnection API is probed by class
 * name, then an implementation class is loaded by name depending on whether MORANGE.blackBerryApp
 * is set.
 */
package unnamed;

import Main.MORANGE;

public final class FileConnectionFactory {
	private static FileConnectionManager fileConnectionImpl;

	/**
	 * True when the device reports a non-empty FileConnection version property.
	 */
	public static boolean isSupported() {
		return !StringUtil.isEmpty(MORANGE.getSystemProperty("microedition.io.file.FileConnection.version"));
	}

	public static FileConnectionManager getInstance() {
		return FileConnectionFactory.initFileConnection(false);
	}

	/**
	 * On failure the field stays null, so the next call tries again; showError only decides
	 * whether the user sees an unsupported-function message.
	 */
	public synchronized static FileConnectionManager initFileConnection(boolean showError) {
		if (FileConnectionFactory.fileConnectionImpl == null) {
			try {
				// This load throws when the API is absent, which skips both implementation loads.
				Class.forName("javax.microedition.io.file.FileConnection");
                if (MORANGE.blackBerryApp != null) {
                    FileConnectionFactory.fileConnectionImpl = (FileConnectionManager) Class.forName("j.FCMgrImplBB").newInstance();
                } else {
                    FileConnectionFactory.fileConnectionImpl = (FileConnectionManager) Class.forName("bj").newInstance();
                }
			} catch (Throwable e) {
				FileConnectionFactory.fileConnectionImpl = null;
				if (showError) {
					AppContext.host.current.showMessage(Localizer
							.get("Your device does not support this function."),
							1);
				}
			}
		}

		return FileConnectionFactory.fileConnectionImpl;
	}
}
