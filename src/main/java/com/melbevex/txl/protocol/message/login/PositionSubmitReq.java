/*
 * Carries a position report body: longitude, latitude and altitude as 8-byte doubles, followed by
 * the submit time as a string capped at 14 bytes, with 0 passed to NetBits as the fill byte.
 * readBody and writeBody must keep this order, which differs from the order the fields are
 * declared in.
 */
package com.melbevex.txl.protocol.message.login;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class PositionSubmitReq extends MessageBody
{
	private double altitude;

	private double latitude;

	private double longitude;

	private String submitTime;

	public double getAltitude()
	{
		return altitude;
	}

	/**
	 * Returns 24 bytes for the three doubles plus what NetBits.getUnfixedStringLen reports for
	 * submitTime with a 14-byte cap. The body length therefore changes with submitTime and is
	 * computed when writeBody allocates.
	 */
	protected int getBody_Length()
	{
		return 8 * 3 + NetBits.getUnfixedStringLen(submitTime, 14);
	}

	public double getLatitude()
	{
		return latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public String getSubmitTime()
	{
		return submitTime;
	}
	
	protected void readBody(byte[] buffer)
	{
		OffSet off = new OffSet(0);
		longitude = NetBits.getDouble(buffer, off);
		latitude = NetBits.getDouble(buffer, off);
		altitude = NetBits.getDouble(buffer, off);
		submitTime = NetBits.getString_MaxLen(buffer, off, 14, (byte) 0);

	}


	public void setAltitude(double altitude)
	{
		this.altitude = altitude;
	}

	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}

	public void setSubmitTime(String submitTime)
	{
		this.submitTime = submitTime;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName() + "[");
		
		sb.append("longitude=").append(longitude).append(";");
		sb.append("latitude=").append(latitude).append(";");
		sb.append("altitude=").append(altitude).append(";");
		sb.append("submitTime=").append(submitTime).append(";");
		
		sb.append("]");

		return sb.toString();
	}
	
	/**
	 * Writes from offset 0 into a buffer sized by getBody_Length(), in the same order that
	 * readBody reads.
	 */
	protected byte[] writeBody()
	{
		byte[] buffer = new byte[this.getBody_Length()];
		OffSet off = new OffSet(0);
		NetBits.putDouble(buffer,off, longitude);
		NetBits.putDouble(buffer,off, latitude);
		NetBits.putDouble(buffer,off, altitude);
		NetBits.putString_MaxLen(buffer, off,submitTime, 14, (byte) 0);
		return buffer;
	}
	
}
