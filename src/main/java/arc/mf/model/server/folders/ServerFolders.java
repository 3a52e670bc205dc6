/*
 * Type checks that tell whether LocalFile entries point at server folders, either a whole folder
 * ref or a single server folder file. Because ServerFolderTreeRef extends ServerFolderRef, tree
 * refs also qualify.
 */
package arc.mf.model.server.folders;

import arc.mf.client.file.LocalFile;
import arc.mf.client.util.CollectionUtil;

import java.util.List;

public class ServerFolders {

	public static boolean isServerFolder(LocalFile file) {
		if (file == null) {
			return false;
		}
		// whole folder
		if (file instanceof ServerFolderRef) {
			return true;
		}
		// single file
		if (file instanceof ServerFolderFile) {
			return true;
		}
		return false;
	}

	/**
	 * Null or empty lists give false; otherwise every entry must qualify, so one null entry fails
	 * the check.
	 */
	public static boolean areServerFolders(List<LocalFile> files) {
		if (CollectionUtil.isEmpty(files)) {
			return false;
		}
		for (LocalFile f : files) {
			if (!isServerFolder(f)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Null or empty lists give false; otherwise one qualifying entry is enough.
	 */
	public static boolean hasAnyServerFolders(List<LocalFile> files) {
		if (CollectionUtil.isEmpty(files)) {
			return false;
		}
		for (LocalFile f : files) {
			if (isServerFolder(f)) {
				return true;
			}
		}
		return false;
	}
}
