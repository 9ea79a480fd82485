package com.lornelix.accuroapp.http.request;

/**
 * Base of every request body. The subclasses' fields are serialised by Gson, so each field name is
 * a JSON key.
 */
public class BaseParam {
}
