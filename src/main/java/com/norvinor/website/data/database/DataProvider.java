/*
 * ContentProvider that maps URIs under one authority to six tables in the database held by
 * DatabaseManager. query, update and delete each resolve the table name and a by-id flag with the
 * same switch over URI_MATCHER. A path ending in a number addresses one row by _id, and a bare
 * path addresses the whole table with the caller's selection. insert ignores any id in the path
 * and, on success, notifies the content resolver with a row URI built from that table's contract
 * constant.
 */
package com.norvinor.website.data.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

public class DataProvider extends ContentProvider {

	/**
	 * URI_MATCHER matches only URIs with this authority; any other authority yields NO_MATCH and
	 * falls to the default branches.
	 */
	private static final String AUTHORITY = "com.norvinor.website";

	/**
	 * Match codes returned by URI_MATCHER; they only need to be distinct from each other and from
	 * NO_MATCH.
	 */
	private static final int DOWNLOAD_ID = 1;
	private static final int DOWNLOAD = 2;
	private static final int COLLECTION_ID = 3;
	private static final int COLLECTION = 4;
	private static final int SUGGEST_ID = 5;
	private static final int SUGGEST = 6;
	private static final int NEW_NAVIGATIONBAR = 7;
	private static final int NEWFAV = 8;
	private static final int NEWFAV_ID = 9;
	private static final int DISAGREE_ID = 10;
	private static final int DISAGREE = 11;

	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		// "#" matches only a numeric segment: download/12 gives DOWNLOAD_ID, download gives
		// DOWNLOAD, and download/abc matches nothing.
		URI_MATCHER.addURI(AUTHORITY, "download/#", DOWNLOAD_ID);
		URI_MATCHER.addURI(AUTHORITY, "download", DOWNLOAD);
		URI_MATCHER.addURI(AUTHORITY, "fav/#", COLLECTION_ID);
		URI_MATCHER.addURI(AUTHORITY, "fav", COLLECTION);
		URI_MATCHER.addURI(AUTHORITY, "suggest/#", SUGGEST_ID);
		URI_MATCHER.addURI(AUTHORITY, "suggest", SUGGEST);
		// new_navigationbar has no single-row form, so every operation on it works on the whole
		// table.
		URI_MATCHER.addURI(AUTHORITY, "new_navigationbar", NEW_NAVIGATIONBAR);
		URI_MATCHER.addURI(AUTHORITY, "newfav/#", NEWFAV_ID);
		URI_MATCHER.addURI(AUTHORITY, "newfav", NEWFAV);
		URI_MATCHER.addURI(AUTHORITY, "disagree/#", DISAGREE_ID);
		URI_MATCHER.addURI(AUTHORITY, "disagree", DISAGREE);
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Every operation uses the shared database from DatabaseManager; the provider never opens
		// or closes it itself.
		SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
		String table;
		boolean byId;
		switch(URI_MATCHER.match(uri))
		{
		case DOWNLOAD_ID:
			table = "download";
			byId = true;
			break;
		case DOWNLOAD:
			table = "download";
			byId = false;
			break;
		case COLLECTION_ID:
			table = "fav";
			byId = true;
			break;
		case COLLECTION:
			table = "fav";
			byId = false;
			break;
		case SUGGEST_ID:
			table = "suggest";
			byId = true;
			break;
		case SUGGEST:
			table = "suggest";
			byId = false;
			break;
		case NEW_NAVIGATIONBAR:
			table = "new_navigationbar";
			byId = false;
			break;
		case NEWFAV:
			table = "newfav";
			byId = false;
			break;
		case NEWFAV_ID:
			table = "newfav";
			byId = true;
			break;
		case DISAGREE_ID:
			table = "disagree";
			byId = true;
			break;
		case DISAGREE:
			table = "disagree";
			byId = false;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// For whole-table URIs the caller's selection is used as given; a null selection makes
		// SQLiteDatabase delete every row in the table.
		String sql = selection;
		// single-row URIs restrict the selection to the row id from the path
		if (byId) {
			String id =  uri.getPathSegments().get(1);
			sql = "_id = '" + id + "'" ;
			
			if (!TextUtils.isEmpty(selection)) {
				sql += " AND (" + selection + ")";
			}
		}
		// Returns the number of rows deleted.
		return db.delete(table , sql, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// "item" MIME types mark single-row URIs and "dir" types mark whole-table URIs.
		switch(URI_MATCHER.match(uri))
		{
		case DOWNLOAD_ID:
			return "vnd.android.cursor.item/vnd.aiwu.download";
		case DOWNLOAD:
			return "vnd.android.cursor.dir/vnd.aiwu.download";
		case COLLECTION_ID:
			return "vnd.android.cursor.item/vnd.aiwu.fav";
		case COLLECTION:
			return "vnd.android.cursor.dir/vnd.aiwu.fav";
		case SUGGEST_ID:
			return "vnd.android.cursor.item/vnd.aiwu.suggest";
		case SUGGEST:
			return "vnd.android.cursor.dir/vnd.aiwu.suggest";
		case NEW_NAVIGATIONBAR:
			return "vnd.android.cursor.dir/vnd.aiwu.new_navigationbar";
		case NEWFAV:
			return "vnd.android.cursor.dir/vnd.aiwu.newfav";
		case NEWFAV_ID:
			return "vnd.android.cursor.item/vnd.aiwu.newfav";
		case DISAGREE_ID:
			return "vnd.android.cursor.item/vnd.aiwu.disagree";
		case DISAGREE:
			return "vnd.android.cursor.dir/vnd.aiwu.disagree";
		default:
			// Unknown URIs give null here, while query, update and delete throw.
			return null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowId;
		SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
		// The by-id and whole-table codes share one branch per table, so an id in the path is
		// ignored and SQLite assigns the new row id.
		String table = "";
		switch(URI_MATCHER.match(uri))
		{
		case DOWNLOAD_ID:
		case DOWNLOAD:
			table = "download";
			rowId = db.insert(table, null, values);
			// SQLiteDatabase.insert returns -1 on failure, so only a positive id produces a
			// notification and a returned row URI.
			if (rowId > 0) {
				Uri appUri = ContentUris.withAppendedId(DownloadColumns.DOWNLOAD_URI, rowId);
				getContext().getContentResolver().notifyChange(appUri, null);
				return appUri;
			}
			break;
		case COLLECTION_ID:
		case COLLECTION :
			table = "fav";
			rowId = db.insert(table, null, values);
			if (rowId > 0) {
				Uri appUri = ContentUris.withAppendedId(FavoriteContract.favoriteUri, rowId);
				getContext().getContentResolver().notifyChange(appUri, null);
				return appUri;
			}
			break;
		case SUGGEST_ID:
		case SUGGEST :
			table = "suggest";
			rowId = db.insert(table, null, values);
			if (rowId > 0) {
				Uri appUri = ContentUris.withAppendedId(SuggestContract.suggestUri, rowId);
				getContext().getContentResolver().notifyChange(appUri, null);
				return appUri;
			}
			break;
		case NEW_NAVIGATIONBAR :
			table = "new_navigationbar";
			rowId = db.insert(table, null, values);
			if (rowId > 0) {
				Uri appUri = ContentUris.withAppendedId(NavigationBarContract.navigationBarUri, rowId);
				getContext().getContentResolver().notifyChange(appUri, null);
				return appUri;
			}
			break;
		case NEWFAV  :
		case NEWFAV_ID  :
			table = "newfav";
			rowId = db.insert(table, null, values);
			if (rowId > 0) {
				Uri appUri = ContentUris.withAppendedId(FavoriteContract.favoriteUri, rowId);
				getContext().getContentResolver().notifyChange(appUri, null);
				return appUri;
			}
			break;
		case DISAGREE_ID:
		case DISAGREE :
			table = "disagree";
			rowId = db.insert(table, null, values);
			if (rowId > 0) {
				Uri appUri = ContentUris.withAppendedId(DisagreeColumns.DISAGREE_URI, rowId);
				getContext().getContentResolver().notifyChange(appUri, null);
				return appUri;
			}
			break;
		}
		// Reached when the insert fails or the URI matches no case, since this switch has no
		// default branch; SQLException here is unchecked.
		throw new SQLException("Failed to insert to row into " + uri);
	}

	@Override
	public boolean onCreate() {
		// Nothing to set up; each call fetches the database from DatabaseManager.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
						String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
		String table;
		boolean byId;
		switch(URI_MATCHER.match(uri))
		{
		case DOWNLOAD_ID:
			table = "download";
			byId = true;
			break;
		case DOWNLOAD:
			table = "download";
			byId = false;
			break;
		case COLLECTION_ID:
			table = "fav";
			byId = true;
			break;
		case COLLECTION:
			table = "fav";
			byId = false;
			break;
		case SUGGEST_ID:
			table = "suggest";
			byId = true;
			break;
		case SUGGEST:
			table = "suggest";
			byId = false;
			break;
		case NEW_NAVIGATIONBAR:
			table = "new_navigationbar";
			byId = false;
			break;
		case NEWFAV:
			table = "newfav";
			byId = false;
			break;
		case NEWFAV_ID:
			table = "newfav";
			byId = true;
			break;
		case DISAGREE_ID:
			table = "disagree";
			byId = true;
			break;
		case DISAGREE:
			table = "disagree";
			byId = false;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		String sql = selection;
		if (byId) {
			String id =  uri.getPathSegments().get(1);
			sql = "_id = '" + id + "'" ;
			
			if (!TextUtils.isEmpty(selection)) {
				sql += " AND (" + selection + ")";
			}
		}
		// No grouping or having clause; the sort order is passed straight to SQLite.
		return db.query(table, projection, sql, selectionArgs, null, null, sortOrder);
	}
	@Override
	public synchronized int update(Uri uri, ContentValues values,String selection, String[] selectionArgs) {
		SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
		String table;
		boolean byId;
		switch(URI_MATCHER.match(uri))
		{
		case DOWNLOAD_ID:
			table = "download";
			byId = true;
			break;
		case DOWNLOAD:
			table = "download";
			byId = false;
			break;
		case COLLECTION_ID:
			table = "fav";
			byId = true;
			break;
		case COLLECTION:
			table = "fav";
			byId = false;
			break;
		case SUGGEST_ID:
			table = "suggest";
			byId = true;
			break;
		case SUGGEST:
			table = "suggest";
			byId = false;
			break;
		case NEW_NAVIGATIONBAR:
			table = "new_navigationbar";
			byId = false;
			break;
		case NEWFAV:
			table = "newfav";
			byId = false;
			break;
		case NEWFAV_ID:
			table = "newfav";
			byId = true;
			break;
		case DISAGREE_ID:
			table = "disagree";
			byId = true;
			break;
		case DISAGREE:
			table = "disagree";
			byId = false;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		String sql = selection;
		if (byId) {
			String id =  uri.getPathSegments().get(1);
			sql = "_id = '" + id + "'" ;
			
			if (!TextUtils.isEmpty(selection)) {
				sql += " AND (" + selection + ")";
			}
		}
		// Returns the number of rows changed.
		return db.update(table, values, sql, selectionArgs);
	}

}
