// Stand-in for the PLM server's SOA client API (not the real one): check-out and check-in of objects of the in-process
// store. A check-out makes an ImanReservation (object, user, reason, change_id, checkout_date; end_date and
// end_activity once it ends) and marks the object (checked_out "Y", checked_out_user, checked_out_date, reservation);
// an object the session user has checked out already stays as it is.
package com.teamcenter.services.strong.core;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.teamcenter.services.StoreService;
import com.teamcenter.services.strong.core._2006_03.Reservation.GetReservationHistoryResponse;
import com.teamcenter.services.strong.core._2006_03.Reservation.ReservationEvent;
import com.teamcenter.services.strong.core._2006_03.Reservation.ReservationHistory;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

public class ReservationService extends StoreService
{
	protected ReservationService(Connection connection)
	{
		super(connection);
	}

	public static ReservationService getService(Connection connection)
	{
		return new ReservationService(connection);
	}

	public ServiceData checkout(ModelObject[] objects, String comment, String changeId)
	{
		ServiceData sd = new ServiceData();
		for (int i = 0; i < objects.length; i++) {
			ModelObject o = objects[i] == null ? null : store.find(objects[i].getUid());
			if (o == null) {
				error(sd, objects[i], null, i, NO_SUCH_OBJECT, "The object does not exist.");
			} else if (o.get("reservation") != null && ((ModelObject) o.get("reservation")).get("user") == user()) {
				changed(sd, o);
			} else if (o.get("reservation") != null) {
				error(sd, o, null, i, RESERVED, o + " is already checked out by "
						+ str((ModelObject) o.get("checked_out_user"), "user_id") + ".");
			} else {
				ModelObject r = create(sd, "ImanReservation");
				Calendar now = Calendar.getInstance();
				r.set("object", o);
				r.set("user", user());
				r.set("reason", comment == null ? "" : comment);
				r.set("change_id", changeId == null ? "" : changeId);
				r.set("checkout_date", now);
				o.set("reservation", r);
				o.set("checked_out", "Y");
				o.set("checked_out_user", user());
				o.set("checked_out_date", now);
				changed(sd, o);
			}
		}
		return saved(sd);
	}

	public ServiceData checkin(ModelObject[] objects)
	{
		return end(objects, "Check-In");
	}

	public ServiceData cancelCheckout(ModelObject[] objects)
	{
		return end(objects, "Cancel Check-Out");
	}

	/** Ends the reservations the session user holds on the objects. */
	private ServiceData end(ModelObject[] objects, String activity)
	{
		ServiceData sd = new ServiceData();
		for (int i = 0; i < objects.length; i++) {
			ModelObject o = objects[i] == null ? null : store.find(objects[i].getUid());
			ModelObject r = o == null ? null : (ModelObject) o.get("reservation");
			if (o == null) {
				error(sd, objects[i], null, i, NO_SUCH_OBJECT, "The object does not exist.");
			} else if (r == null) {
				error(sd, o, null, i, NOT_RESERVED, o + " is not checked out.");
			} else if (r.get("user") != user()) {
				error(sd, o, null, i, RESERVED, o + " is checked out by " + str((ModelObject) r.get("user"), "user_id") + ".");
			} else {
				r.set("end_date", Calendar.getInstance());
				r.set("end_activity", activity);
				r.set("end_user", user());
				changed(sd, r);
				o.set("reservation", null);
				o.set("checked_out", "");
				o.set("checked_out_user", null);
				o.set("checked_out_date", null);
				changed(sd, o);
			}
		}
		return saved(sd);
	}

	/** The check-out, check-in and cancel events of each object, oldest first. */
	public GetReservationHistoryResponse getReservationHistory(ModelObject[] objects)
	{
		GetReservationHistoryResponse resp = new GetReservationHistoryResponse();
		List<ReservationHistory> histories = new ArrayList<>();
		for (int i = 0; i < objects.length; i++) {
			List<ReservationEvent> events = new ArrayList<>();
			for (ModelObject r : store.all("ImanReservation")) {
				if (r.get("object") == objects[i]) {
					events.add(event((Calendar) r.get("checkout_date"), (ModelObject) r.get("user"), "Check-Out", r));
					if (r.get("end_date") != null) {
						events.add(event((Calendar) r.get("end_date"), (ModelObject) r.get("end_user"), str(r, "end_activity"), r));
					}
				}
			}
			events.sort((a, b) -> a.dateTime.compareTo(b.dateTime));
			ReservationHistory h = new ReservationHistory();
			h.events = events.toArray(new ReservationEvent[0]);
			histories.add(h);
		}
		resp.histories = histories.toArray(new ReservationHistory[0]);
		return resp;
	}

	private static ReservationEvent event(Calendar when, ModelObject user, String activity, ModelObject reservation)
	{
		ReservationEvent e = new ReservationEvent();
		e.dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(when.getTime());
		e.user = str(user, "user_id");
		e.activity = activity;
		e.changeId = str(reservation, "change_id");
		e.comment = str(reservation, "reason");
		return e;
	}
}
