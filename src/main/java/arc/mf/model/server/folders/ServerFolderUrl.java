package arc.mf.model.server.folders;

import arc.mf.client.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerFolderUrl {

	/**
	 * Group 1 is the folder name (one or more non-colon characters) and group 2 is the path, which
	 * must start with "/". For example, "folder:data:/x/y" gives "data" and "/x/y".
	 */
	public static final Pattern SERVER_FOLDER_URL = Pattern.compile("^folder:([^:]{1,}):(/.*)$");

	private String _folder;
	private String _path;

	public ServerFolderUrl(String url) {
		parseUrl(url);
	}

	public ServerFolderUrl(String folder, String path) {
		_folder = folder;
		_path = path;
	}

	public String folder() {
		return _folder;
	}

	/**
	 * Always returns a path that starts with "/": null becomes "/", and "a/b" becomes "/a/b".
	 */
	public String path() {
		if (_path == null) {
			return "/";
		}
		if (!_path.startsWith("/")) {
			return "/" + _path;
		}
		return _path;
	}

	/**
	 * Null, empty or non-matching input leaves both fields null.
	 */
	private void parseUrl(String url) {
		if (StringUtil.isEmptyOrNull(url)) {
			return;
		}
		Matcher m = SERVER_FOLDER_URL.matcher(url);
		if (m.matches()) {
			_folder = m.group(1);
			_path = m.group(2);
		}
	}

	private String toUrl() {
		return String.format("folder:%s:%s", (!StringUtil.isEmptyOrNull(_folder) ? _folder : "<unknown>"), path());
	}

	public static boolean isServerFolderUrl(String url) {
		if (StringUtil.isEmptyOrNull(url)) {
			return false;
		}
		return SERVER_FOLDER_URL.matcher(url).matches();
	}
}
