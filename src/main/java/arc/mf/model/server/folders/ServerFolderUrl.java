/*
 * Parses and tests folder URLs of the form folder:<name>:<absolute path>, storing the folder name
 * and path. A string that does not match leaves both fields null, and path() then reports "/".
 */
package arc.mf.model.server.folders;

import arc.mf.client.util.StringUtil;

import com.google.gwt.regexp.shared.MatchResult;
import com.google.gwt.regexp.shared.RegExp;

public class ServerFolderUrl {

	/**
	 * "folder:data:/a/b" gives folder "data" and path "/a/b". "folder:data:a" fails because the
	 * path must start with a slash, and an empty folder name also fails.
	 */
	public static final RegExp SERVER_FOLDER_URL = RegExp.compile("^folder:([^:]{1,}):(/.*)$");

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
	 * Null gives "/", and a path without a leading slash gets one, so "a/b" becomes "/a/b".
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
	 * Empty or non-matching input leaves both fields null instead of throwing.
	 */
	private void parseUrl(String url) {
		if (StringUtil.isEmptyOrNull(url)) {
			return;
		}
		MatchResult m = SERVER_FOLDER_URL.exec(url);
		if (m != null) {
			_folder = m.getGroup(1);
			_path = m.getGroup(2);
		}
	}

	private String toUrl() {
		return "folder:" + (!StringUtil.isEmptyOrNull(_folder) ? _folder : "<unknown>") + ":" + path();
	}

	public static boolean isServerFolderUrl(String url) {
		if (StringUtil.isEmptyOrNull(url)) {
			return false;
		}
		return SERVER_FOLDER_URL.test(url);
	}
}
