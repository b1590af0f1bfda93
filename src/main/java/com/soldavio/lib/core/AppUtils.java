/*
 * Static helpers: parseObject builds BaseData objects from JSON by reflection, recursing into
 * nested objects and lists. The other methods test strings, print errors to standard output, and
 * read the Android ID and a channel from a bundled properties asset.
 */
package com.soldavio.lib.core;

import android.content.Context;
import android.provider.Settings;

import com.soldavio.lib.dto.BaseData;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AppUtils
{
	// Fills the public fields of a new cls instance from the matching JSON keys.
	public static Object parseObject(Class<? extends BaseData> cls,
			JSONObject object)
	{
		// Returned unchanged as a plain Object when cls cannot be instantiated.
		Object result = new Object();
		try
		{
			result = cls.newInstance();
			// getFields gives public fields only, inherited ones included, so non-public fields
			// are never filled.
			Field allFields[] = cls.getFields();
			if (allFields != null && allFields.length > 0)
			{
				for (Field field : allFields)
				{
					try
					{
						// A missing key leaves the field at its default value.
						if (!object.has(field.getName().trim()))
							continue;
						Class fieldType = field.getType();
						if (fieldType == String.class)
						{
							field.set(result, object.getString(field.getName()
									.trim()));
							continue;
						}
						// Only primitive int matches here; an Integer field falls through to the
						// nested-object branch.
						if (fieldType == Integer.TYPE)
						{
							field.set(result,
									Integer.valueOf(object.getInt(field.getName()
											.trim())));
							continue;
						}
						if (Collection.class.isAssignableFrom(fieldType))
						{
							Class elementType;
							if (ParameterizedType.class
									.isAssignableFrom(field.getGenericType()
											.getClass()))
								elementType = (Class) ((ParameterizedType) field
										.getGenericType())
										.getActualTypeArguments()[0];
							else
								elementType = Boolean.class;
							Class elementSuperclass = elementType.getSuperclass();
							// Elements are parsed only when their superclass is a supertype of
							// cls. For example, CampaignDTO's superclass BaseData is assignable
							// from Campaigns, so Campaigns.results qualifies.
							if (elementSuperclass.isAssignableFrom(cls) && object.has(field.getName()))
								try
								{
									JSONArray jsonArray = object.getJSONArray(field.getName());
									ArrayList list = new ArrayList();
									for (int k = 0; k < jsonArray.length(); k++)
									{
										list.add(parseObject(elementType, jsonArray.getJSONObject(k)));
										
									}
									field.set(result, list);
								}
								catch (Exception arrayError)
								{
									// not an array: try a single object instead
									try
									{
										logError(arrayError);
										// A lone JSON object under the key becomes a one-element
										// list.
										JSONObject singleObject = object.getJSONObject(field.getName());
										ArrayList singleList = new ArrayList();
										if (singleObject != null)
										{
											singleList.add(parseObject(elementType, singleObject));
											field.set(result, singleList);
										}
									}
									catch (Exception fallbackError)
									{
										fallbackError.printStackTrace();
									}
								}
							continue;
						}
						// Any other field type is read as a nested object. A value that is not a
						// JSON object throws, is printed, and the field keeps its default.
						JSONObject childObject = object.getJSONObject(field.getName());
						if (childObject != null)
							field.set(result, parseObject(fieldType, childObject));
					}
					catch (Exception fieldError)
					{
						// A failing field is skipped, so the remaining fields still get filled.
						fieldError.printStackTrace();
					}
				}

			}
		}
		catch (Exception error)
		{
			logError(error);
		}
		return result;
	}

	public static boolean isEmpty(String s)
	{
		// The literal text "null" also counts as empty.
		return s == null || "".equals(s) || "null".equals(s);
	}

	public static void logError(Exception exception)
	{
		// Falls back to toString when the exception carries no message.
		if(exception.getLocalizedMessage() != null)
			System.out.println("Campix:  "+ exception.getLocalizedMessage());
		else 
			System.out.println("Campix "+ exception.toString());
	}

	public static String getAndroidId(Context context)
	{
		// Stays "" when the settings lookup throws.
		String androidId = "";
		try
		{
			androidId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		catch (Exception exception)
		{
			logError(exception);
		}
		return androidId;
	}
	
	public static String readChannel(Context context)
	{
		 
		String channel = null;
		Properties props = new Properties();
        try {
        	// A missing asset is caught below and yields null.
        	InputStreamReader reader = new InputStreamReader(context.getAssets().open("appb.properties"), "UTF-8");
        	try {
        		props.load(reader);
        	} finally {
        		reader.close();
        	}
            // null when the file has no channel key.
            channel = props.getProperty("channel");
        } catch (Exception e) {
        	logError(e);
        }
        return channel;
	}
}
