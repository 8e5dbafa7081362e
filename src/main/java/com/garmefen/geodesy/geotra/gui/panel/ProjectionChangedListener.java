/*
 * Callback through which a system panel passes its newly selected projection type.
 */
package com.garmefen.geodesy.geotra.gui.panel;

import com.garmefen.geodesy.earth.projection.ProjectionType;

/**
 * Listener told whenever the map projection of a system panel changes
 */
public interface ProjectionChangedListener {

	void projectionChanged(ProjectionType type);
}
