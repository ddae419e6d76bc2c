/*
 * Thin wrapper over one private SharedPreferences file, where put writes a single typed value and
 * commits it at once, returning this so calls can be chained.
 */
package com.peltaren.module.open.data;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalStore {
    private static String PREFS_NAME = "locao_data";
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public LocalStore(Context context){
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // One editor is created here and reused for every put and commit.
        editor = prefs.edit();
    }

    public String getString(String key,String defaultValue){
        return this.prefs.getString(key, defaultValue);
    }

    /**
     * Accepts Boolean, Integer or Byte (both stored as int), Long, Float and String; any other
     * type, including Double or null, is silently ignored.
     */
    public LocalStore put(String key,Object value){
        if( value instanceof Boolean){
            editor.putBoolean(key, (Boolean)value).commit();
        }else if( value instanceof Integer || value instanceof Byte){
            editor.putInt(key, ((Number)value).intValue()).commit();
        }else if( value instanceof Long){
            editor.putLong(key, (Long)value).commit();
        }else if( value instanceof Float){
            editor.putFloat(key, (Float)value).commit();
        }else if( value instanceof String){
            editor.putString(key, (String)value).commit();
        }
        return this;
    }

    public boolean contains(String key){
        return prefs.contains(key);
    }

    /**
     * put already commits each value, so this only writes any edits still pending on the shared
     * editor and returns whether that succeeded.
     */
    public boolean commit(){
        return editor.commit();
    }
}
