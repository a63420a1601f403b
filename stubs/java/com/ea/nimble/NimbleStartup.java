/*
 * Stand-in for the identity/lifecycle SDK's start-up hook: the SDK sets itself up when the app's process starts,
 * before Application.onCreate, through this provider declared in the manifest. It serves no data.
 */
package com.ea.nimble;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class NimbleStartup extends ContentProvider
{
    @Override
    public boolean onCreate()
    {
        Base.setup(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        return null;
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }
}
