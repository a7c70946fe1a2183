/*
 * Turns a JSON string value into a Calendar for Gson by passing the primitive's text to
 * LogHelper.parseDate. A non-primitive element makes getAsJsonPrimitive throw before parsing
 * starts.
 */
package com.obvono.common.network;

import java.lang.reflect.Type;
import java.util.Calendar;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import unnamed.LogHelper;

public class CalendarDeserializer implements JsonDeserializer<Calendar>
{
	@Override
	public Calendar deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
	{
		return LogHelper.parseDate(json.getAsJsonPrimitive().getAsString());
	}
}
