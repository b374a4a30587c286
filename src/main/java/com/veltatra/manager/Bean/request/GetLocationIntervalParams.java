/*
 * Builds a request that always names the same two parameter codes, so both location interval
 * settings are asked for in one call.
 */
package com.veltatra.manager.Bean.request;

import java.util.ArrayList;
import java.util.List;

public class GetLocationIntervalParams {
    List<String> paramCodes = new ArrayList<>();

    public GetLocationIntervalParams(){
        // The two-slot list replaces the list from the field initializer, and the two codes go in
        // this order.
        paramCodes = new ArrayList<>(2);
        paramCodes.add("map_point_frequency");
        paramCodes.add("map_point_upload_frequency");
    }

    public static GetLocationIntervalParams getGetLocationIntervalParams(){
        return new GetLocationIntervalParams();
    }
}
