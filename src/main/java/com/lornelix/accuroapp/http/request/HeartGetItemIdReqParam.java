/*
 * Sends only the BodyId inherited from BodyIdBaseParam.
 */
package com.lornelix.accuroapp.http.request;

public class HeartGetItemIdReqParam extends BodyIdBaseParam {
}
