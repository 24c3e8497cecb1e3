/*
 * Gives the folder name "INBOX" for any holder, including null, because the argument is never
 * read.
 */
package com.melbevex.ipimailtool.mail.folder;

import com.melbevex.ipimailtool.mail.model.FolderHolder;

public class InboxFolder {
	
	public static String getInboxFolderName(FolderHolder holder) {
		return "INBOX";
	}
}
