/*
 * Builds image, attachment and static map URLs. The photo and attachment URLs pass a base through
 * MeixinApi.server, then append the first two and the next two characters of the id as directory
 * levels, followed by the full id.
 */
package com.talsarix.meixin.agent.util;

import com.talsarix.meixin.agent.MeixinApi;

public class UrlBuilder {

	public static String getPhotoUrl(String photoId) {
		// Needs an id of at least four characters, or substring throws
		// StringIndexOutOfBoundsException. Example: "abcd1234" gives …/ab/cd/abcd1234.
		String level1 = photoId.substring(0, 2);
		String level2 = photoId.substring(2, 4);
		return MeixinApi.server("http://g.photo-host.example/photograph/") + level1 + "/" + level2 + "/" + photoId;
	}

	public static String getSquareCropPhotoUrl(final String photoId, final int size) {
		String level1 = photoId.substring(0, 2);
		String level2 = photoId.substring(2, 4);
		// The single size fills both crop dimensions, so size 200 gives …/crop/200,200/ab/cd/<id>.
		return MeixinApi.server("http://g.photo-host.example/photograph/crop/") + size + "," + size + "/" + level1 + "/" + level2 + "/" + photoId;
	}

	public static String getCropPhotoUrl(final String photoId, final int width, final int height) {
		String level1 = photoId.substring(0, 2);
		String level2 = photoId.substring(2, 4);
		// Same layout, but with width and height given separately, e.g. 300 and 200 give
		// …/crop/300,200/ab/cd/<id>.
		return MeixinApi.server("http://g.photo-host.example/photograph/crop/") + width + "," + height + "/" + level1 + "/" + level2 + "/" + photoId;
	}

	public static String getAttachmentUrl(String photoId) {
		String level1 = photoId.substring(0, 2);
		String level2 = photoId.substring(2, 4);
		return MeixinApi.server("http://www.photo-host.example/attachment/") + level1 +"/" + level2 + "/" + photoId;
	}
	
	public static String getStaticMapUrl(double lat, double lon) {
		// Coordinates are inserted as Java double text, so 39.9 and 116.4 give center=39.9,116.4.
		// A marker is placed at that same point. This URL does not go through MeixinApi.server.
		String url = "http://maps.google.com/maps/api/staticmap?center=" 
                + lat + "," + lon + "&zoom=13&markers="
                + lat + "," + lon + "&size=500x300&sensor=TRUE_OR_FALSE&language=zh-CN&mobile=true";
		return url;
	}
	
	public static String getStaticMapUrlZoom12(double lat, double lon) {
		// Same request at zoom 12, with no marker.
		String url = "http://maps.google.com/maps/api/staticmap?center=" 
                + lat + "," + lon + "&zoom=12&size=500x300&sensor=TRUE_OR_FALSE&language=zh-CN&mobile=true";
		return url;
	}

}
