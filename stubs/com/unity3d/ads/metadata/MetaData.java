// Stand-in for Unity Ads' MetaData, which no registry here serves: set values are kept in the
// app's private "unityads-metadata" preferences when committed, so they can be read back.
package com.unity3d.ads.metadata;

import android.content.Context;
import android.content.SharedPreferences;

public class MetaData
{
    private final SharedPreferences.Editor _editor;

    public MetaData(Context context)
    {
        _editor = context.getSharedPreferences("unityads-metadata", Context.MODE_PRIVATE).edit();
    }

    public void set(String key, Object value)
    {
        _editor.putString(key, String.valueOf(value));
    }

    public void commit()
    {
        _editor.commit();
    }
}
