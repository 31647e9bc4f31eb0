/*
 * Starts a web search for the search key from the parent activity when clicked.
 */
package net.jaldalia.prov.bbtv.epg.listener;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;

import net.jaldalia.prov.bbtv.epg.HkbnEpg;

public class SearchProgramButtonOnClickListener implements View.OnClickListener {
	private HkbnEpg parent;
	private String searchKey;

	public SearchProgramButtonOnClickListener(HkbnEpg myParent) {
		this.parent = myParent;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
		StringBuilder sb = new StringBuilder();
		// Wrapping the key in double quotes asks for the exact phrase, e.g. News Today becomes
		// "News Today"; a null key becomes "null".
		sb.append("\"").append(this.searchKey).append("\"");
		intent.putExtra(SearchManager.QUERY, sb.toString());
		parent.startActivity(intent);
	}
}
