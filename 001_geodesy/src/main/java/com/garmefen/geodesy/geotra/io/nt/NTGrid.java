package com.garmefen.geodesy.geotra.io.nt;

import com.garmefen.geodesy.earth.datum.GeodeticDatum;

/** TODO issue 3 */
public class NTGrid {

	public GeodeticDatum getSourceDatum() {
		throw new UnsupportedOperationException("TODO issue 3");
	}

	public GeodeticDatum getTargetDatum() {
		throw new UnsupportedOperationException("TODO issue 3");
	}
}
