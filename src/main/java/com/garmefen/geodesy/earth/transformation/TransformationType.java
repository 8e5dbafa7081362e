/*
 * Lists transformation kinds; Transformator always reports NTv2_GRID, the only one.
 */
package com.garmefen.geodesy.earth.transformation;

/**
 * Kinds of datum transformation
 */
public enum TransformationType {
	NTv2_GRID
}
