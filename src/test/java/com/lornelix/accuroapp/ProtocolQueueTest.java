/*
 * Shows how the app's protocol queue treats two GET requests added one after the other: one aimed
 * at the user's profile URL, one built without any URL. Both share a listener that records each
 * event id and result string. The listener also asserts that it runs on the main thread. The
 * events must arrive in the order the requests were added, and both requests must end up no longer
 * joined to the queue.
 */
package com.lornelix.accuroapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.lornelix.accuroapp.http.UrlFactory;
import com.lornelix.android.protocol.ProtocolEvent;
import com.lornelix.android.protocol.ProtocolRequest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** A request added through the app is sent by the protocol thread, its event delivered on the UI thread. */
public class ProtocolQueueTest extends AppTestBase {

	@Test
	public void requestsAreSentInTurnAndEventsReachTheirListenerOnTheUiThread() {
		int id = registerVerified(AccountTest.newEmail(), "pw");
		final List<String> events = new ArrayList<String>();
		ProtocolEvent.OnProtocolEventListener listener = new ProtocolEvent.OnProtocolEventListener() {
			@Override
			public boolean onProtocloEvent(ProtocolRequest request, int eventId) {
				// Fails the test if an event is delivered from the protocol thread rather than the
				// main looper's thread.
				assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
				events.add(eventId + ":" + request.getResultStr());
				return true;
			}
		};
		// Asks the server for the freshly registered user by id; the reply should be that user's
		// JSON.
		ProtocolRequest profile = new ProtocolRequest(app(), ProtocolRequest.ProtocolRequestTypeEnum.protocol_request_get,
				UrlFactory.getPrefix() + "User/" + id, "");
		// Without a URL this request should end in PRO_PARAM_ERROR with an empty result, as the
		// last assertion expects.
		ProtocolRequest noUrl = new ProtocolRequest(app(), ProtocolRequest.ProtocolRequestTypeEnum.protocol_request_get);
		profile.setOnEventListener(listener);
		noUrl.setOnEventListener(listener);
		app().appAddProtcolRequest(profile);
		app().appAddProtcolRequest(noUrl);

		waitFor("both events", () -> events.size() == 2);
		// The index in the list shows the order: the profile request, added first, is also
		// answered first.
		assertTrue(events.get(0), events.get(0).startsWith(ProtocolEvent.PRO_SUCCESS + ":{"));
		assertTrue(events.get(0), events.get(0).contains("\"FirstName\":\"Ann\""));
		assertEquals(ProtocolEvent.PRO_PARAM_ERROR + ":", events.get(1));
		// ptl_req_not_join is the state both requests should reach once the queue has finished
		// with them.
		waitFor("requests finished", () -> profile.getJoinState() == ProtocolRequest.ProtocolRequestJoinState.ptl_req_not_join
				&& noUrl.getJoinState() == ProtocolRequest.ProtocolRequestJoinState.ptl_req_not_join);
	}
}
