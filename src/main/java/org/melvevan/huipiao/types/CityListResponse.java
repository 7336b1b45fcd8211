/*
 * Carries an integer error value and a list of province groups with their cities.
 */
package org.melvevan.huipiao.types;

import java.util.ArrayList;

public class CityListResponse {
    public int error = 0;

    public ArrayList<CityResponse> data = null;

}
