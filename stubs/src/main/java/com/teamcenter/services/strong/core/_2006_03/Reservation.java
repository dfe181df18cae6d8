// Stand-in for the PLM server's SOA client API (not the real one): Reservation structures of 2006-03.
package com.teamcenter.services.strong.core._2006_03;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

public interface Reservation
{
	public static class ReservationEvent
	{
		public String dateTime = "";
		public String user = "";
		public String activity = "";
		public String changeId = "";
		public String comment = "";
	}

	public static class ReservationHistory
	{
		public ReservationEvent[] events = new ReservationEvent[0];
	}

	public static class GetReservationHistoryResponse
	{
		public ReservationHistory[] histories = new ReservationHistory[0];
	}
}
