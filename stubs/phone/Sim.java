package phone;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Stands in for the phone's SIM: under Robolectric the SMS service is missing, and SmsManager has
 * no subscription to split and send a message with. This SIM gives it one, and keeps what is sent
 * through it, one "number: text" entry a message, in its outbox. Named in robolectric.properties.
 */
@Implements(SmsManager.class)
public class Sim extends ShadowSmsManager {

	/** The subscription id of this SIM. */
	public static final int SUBSCRIPTION_ID = 1;

	/** What was sent, oldest first. */
	public static final List<String> outbox = new ArrayList<String>();

	@Implementation
	protected int getSubscriptionId() {
		return SUBSCRIPTION_ID;
	}

	@Implementation
	@Override
	protected void sendMultipartTextMessage(String destinationAddress, String scAddress, ArrayList<String> parts,
			ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
		super.sendMultipartTextMessage(destinationAddress, scAddress, parts, sentIntents, deliveryIntents);
		outbox.add(destinationAddress + ": " + String.join("", parts));
	}
}
