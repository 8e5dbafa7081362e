package com.garmefen.geodesy.coordtrans.v2.transformation.robust;

import com.garmefen.geodesy.coordtrans.v2.point.Point;
import com.garmefen.geodesy.coordtrans.v2.point.group.PointGroup;
import com.garmefen.geodesy.coordtrans.v2.transformation.Transformation2D;

/**
 * <p>
 * Robuste 2D-Transformation zwischen Source- und Target-System. Die Transformationsparameter werden 
 * mittels iterativ umgewichteter kleinster Quadrate geschätzt.
 * </p>
 */
public class RobustTransformation2D extends Transformation2D {
	
	@SuppressWarnings("unused")
	protected RobustTransformation2D() {
		super();
	}
	
	/**
	 * Order matters. The point groups are paired first, then the restrictions and approximate
	 * values are set up on them.
	 */
	public RobustTransformation2D(final PointGroup sourceSystem, final PointGroup targetSystem) {
		super();
		initPointGroups(sourceSystem, targetSystem);
		super.initDefaultRestictions();
		super.initApproximatedValues();
		
		robustParameterSet = new RobustParameterSet(Double.MAX_VALUE, X);
		// die eigenen Setter sind wirkungslos, daher direkt ueber die Oberklasse setzen
		super.adjustUnknownParametersOnly(true);
		super.estimateInformationCriterion(false);
	}
	
	/**
	 * <p>Es werden nur die Modellparameter immer geschätzt</p>
	 */
	@Override
	public void adjustUnknownParametersOnly(boolean newValue) { }
	
	/**
	 * <p>Es werden keine Informationskriterien unter Robuster Norm geschätzt</p> 
 	 */
	@Override
	public void estimateInformationCriterion(boolean newValue) { }
	
	@Override
	protected void initPointGroups(PointGroup sourceSystem, PointGroup targetSystem) {
		// Builds new groups holding only the source points and their same-id target partners, in
		// source order. Points without a partner in the other group are left out.
		this.sourceSystem = new PointGroup(sourceSystem.getId());
		this.targetSystem = new PointGroup(targetSystem.getId());
		
		final int dim = getDimension();
		int row = 0;
		
		Point srcPoint, trgPoint;
		String srcPointId;
		
		for (int i = 0; i < sourceSystem.size(); i++) {
			srcPoint = sourceSystem.get(i);
			srcPointId = srcPoint.getId();
			trgPoint = targetSystem.get(srcPointId);
			if (trgPoint == null)
				continue;

			// Both points of a pair get the same start row, stepping by the dimension. With
			// dimension 2 the rows are 0, 2, 4. The rows are set on the caller's point objects.
			srcPoint.setRowInJacobiMatrix(row);
			trgPoint.setRowInJacobiMatrix(row);

			this.sourceSystem.add(srcPoint);
			this.targetSystem.add(trgPoint);
			
			row += dim;
		}
		
		// The centers come from the paired points only.
		centerPointSourceSystem = this.sourceSystem.getCenterPoint();
		centerPointTargetSystem = this.targetSystem.getCenterPoint();
	}

	@Override
	public int estimateModel() {
		// With fewer observations than free unknowns the system cannot be solved, so status -2 is
		// returned without estimating.
		if (numberOfObservation() < numberOfUnknowns() - numberOfRestrictions()) {
			System.err.println(getClass().getSimpleName() + " Fehler, nicht genügend Beobachtungen vorhanden! " + numberOfObservation() + " vs. " + (numberOfUnknowns() - numberOfRestrictions()));
			return setCurrentEstimationStatus(-2);
		}
		
		adjustUnknownParametersOnly(true);
		currentEstimationStatus = estimateReweightedLeastSquare();
		
		transformNonHomologousPoints();
		
		// The parameters are only expanded when the estimation left a Qxx.
		if (Qxx != null)
			expandParameters();
		
		return setCurrentEstimationStatus(currentEstimationStatus);
	}
	
	/** 
	 * Kennzeichnet dieses Modell als robusten Schätzer. 
	 *  
	 * @return true
	 */
	@Override
	public boolean isRobustEstimator() {
		return true;
	}
	
}
