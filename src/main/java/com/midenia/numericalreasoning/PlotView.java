/*
 * Draws the result history for the test named by StatisticsPlot.testName as a line chart. Each
 * stored percentage becomes a point, spaced evenly from the y axis to the right edge, and the area
 * below the line is filled with a gradient from green at the top to red at the bottom. Axes, a 10%
 * grid with labels and black dots are then drawn over it. Sizes scale with the screen's horizontal
 * dpi, and nothing is drawn while the list is empty.
 */
package com.midenia.numericalreasoning;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

public class PlotView extends View {


	Context context;
	
public PlotView(Context context) {
		
		super(context);
		this.context=context;
	}


	public Toast toast;

	public PlotView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		this.context=context;
		toast=Toast.makeText(context,"",Toast.LENGTH_SHORT);
		
	}

   
	
@Override
public void onDraw(Canvas canvas) {
	super.onDraw(canvas);
    
	if (Statistics.NumericalReasoningStat.get(StatisticsPlot.testName).size()!=0) {
	
			
	// Scale factor against the 160 dpi baseline; at 320 dpi the plot is 400 units high with a
	// 60-unit left margin.
	float densityKoev=Statistics.metrics.xdpi/160.0f; 

	
	float topYlabelConst=10.0f*densityKoev;
	float xlabel=30.0f*densityKoev;
		
	float graphHeight = 200.0f*densityKoev;

	
	//Paint for result line
	Paint paint = new Paint();
	paint.setStyle(Style.FILL_AND_STROKE);
	
	int NumberOfTests=Statistics.NumericalReasoningStat.get(StatisticsPlot.testName).size();
	
	float xStep;
	
	
	// With one result the step is the full width, so that value can span the chart as a horizontal
	// line. Otherwise the first and last points land on the y axis and the right edge: a width of
	// 330, a margin of 30 and five results give a step of 75, placing points at x = 30, 105, 180,
	// 255 and 330.
	if (NumberOfTests == 1) {
	    xStep = (getWidth() - xlabel);
	} else {
	    xStep = (getWidth() - xlabel)/(NumberOfTests - 1);
	}
		
	paint.setStrokeWidth(1.0f);
	
	Paint paintStroke = new Paint();
	paintStroke.setStyle(Style.FILL_AND_STROKE);
	
	
	
	/*************************Fill area under results with gradient*******************/
	int[] color = new int[]{
	0x9900FF00,
	0x9900FF00,
	0x99E4FE01,
	0x99E4FE01,
	0x99FFF900,
	0x99FFCC00,
	0x99FF9900,
	0x99FF7300,
	0x99FF4000,
	0x99FF0000,
	0x99FF0000,
	0x99FF0000};
	
	// With null positions the twelve colors are spread evenly from the top of the plot (100%) to
	// its bottom (0%), so the fill is green near high scores and red near low ones.
	Shader mShader = new LinearGradient(0, 0*graphHeight+topYlabelConst, 0, graphHeight+topYlabelConst, color, null, Shader.TileMode.MIRROR);
	paintStroke.setShader(mShader);
		

	Path	fillPath = new Path();
	fillPath.reset();
	
	// The fill outline starts at the bottom of the y axis and then follows each result point.
	fillPath.moveTo(xlabel, topYlabelConst+graphHeight);
	fillPath.lineTo(xlabel, topYlabelConst+graphHeight);
	
	int testPersent;
	float xCurent=0.0f;
	float yCurent=0.0f;
	float xCurentPrevious=0.0f;
	float yCurentPrevious=0.0f;
	
	
	int i=0;
	for (;i<NumberOfTests;i++){
	testPersent=Statistics.NumericalReasoningStat.get(StatisticsPlot.testName).get(i);
	
	int testPersentPrevious=0;
	if (i!=0) testPersentPrevious=Statistics.NumericalReasoningStat.get(StatisticsPlot.testName).get(i-1);
	

	xCurent=i*xStep+xlabel;
	// Maps a percentage to screen y with 100 at the top: at density 1, 70% gives (100-70)*200/100
	// + 10 = 70.
	yCurent=(100-testPersent)*graphHeight/100.0f + topYlabelConst;
	// For i = 0 the previous-point values go unused, because no segment is drawn into the first
	// point.
	xCurentPrevious=(i-1)*xStep+xlabel;
	yCurentPrevious=(100-testPersentPrevious)*graphHeight/100.0f + topYlabelConst;
	
	
	fillPath.lineTo(xCurent, yCurent);
	
	//Draw green line
	paint.setColor(Color.GREEN);
	paint.setStrokeWidth(3.0f);
	paint.setAntiAlias(true);
	
	//Draw line between results
	if ((i!=0)&&(i!=NumberOfTests))
	canvas.drawLine(xCurentPrevious, yCurentPrevious, xCurent, yCurent, paint);
	
	//draw horizontal line from start to end if there is one test
	if (NumberOfTests==1){
	// With a single result, both the line and the fill run on to the right edge at that result's
	// height.
	canvas.drawLine(xlabel, yCurent, getWidth(), yCurent, paint);
	fillPath.lineTo(getWidth(),yCurent);
	
	}
	
	}
	
	
	// Drops to the bottom-right corner and runs back along the baseline, so the filled region lies
	// between the curve and the x axis.
	fillPath.lineTo(getWidth(),topYlabelConst+graphHeight);
	fillPath.lineTo(0,topYlabelConst+graphHeight);
	
	canvas.drawPath(fillPath, paintStroke);
	
	/**********************************************************************/
	
	
	
	//Draw grid
	
	Paint gridPaint = new Paint();
	gridPaint.setColor(Color.GREEN);
	gridPaint.setStrokeWidth(2.0f);
	gridPaint.setStyle(Style.FILL_AND_STROKE);
	
	int step=10;
	int scope=100/step;
	
	float xendTimeline=getWidth();	
	
	float xgrafic=0.0f;
	
	//draw axes
	gridPaint.setColor(Color.BLACK);
	gridPaint.setStrokeWidth(3.0f);
	canvas.drawLine(xgrafic+xlabel, 0, xgrafic+xlabel, topYlabelConst+graphHeight+2, gridPaint);
	canvas.drawLine(xgrafic+xlabel, topYlabelConst+graphHeight, getWidth(), topYlabelConst+graphHeight, gridPaint);
	
	gridPaint.setTextSize(15.0f*densityKoev);
	
	//draw horizontal lines and percentage labels on y axis
	for (i=0;i<scope; i++){
		
		gridPaint.setStrokeWidth(1.0f);
		
		//draw horizontal lines
		gridPaint.setColor(0x99999999);
		// Ten grid lines run from 100% at the top down to 10%; the 0% level is the x axis drawn
		// above.
		canvas.drawLine(xgrafic+xlabel, (float)(i*graphHeight*0.1)+topYlabelConst, xendTimeline, (float)(i*graphHeight*0.1)+topYlabelConst, gridPaint);
		
		//draw percentage labels
		paint.setTextAlign(Align.RIGHT);
		gridPaint.setStrokeWidth(1.0f);
		gridPaint.setAntiAlias(true);
		gridPaint.setStyle(Style.FILL);
		gridPaint.setColor(0xff999999);
		// Labels read 100, 90, ... 10 for i = 0 to 9.
		String txt=String.valueOf(100-i*step);
		int start= 7;
		// The three-digit "100" starts at x = 0, while the two-digit labels start at x = 7.
		if (i==0) start= 0;
		// Each label's baseline sits 5 pixels below its grid line.
		canvas.drawText(txt, start, (float)(i*graphHeight*0.1+5) + topYlabelConst, gridPaint);
		
	}
	
	
	//draw points ib grafic
	paint=new Paint();
	
	//Radius of dots
	int radius=3;
	
	for (i=0;i<NumberOfTests;i++){
	testPersent=Statistics.NumericalReasoningStat.get(StatisticsPlot.testName).get(i);
	int testPersentPrevious=0;
	if (i!=0) {
	testPersentPrevious=Statistics.NumericalReasoningStat.get(StatisticsPlot.testName).get(i-1);
	}
	
	paint.setColor(Color.BLACK);
	

	xCurent=i*xStep+xlabel;
	yCurent=(100-testPersent)*graphHeight/100.0f + topYlabelConst;
	xCurentPrevious=(i-1)*xStep+xlabel;
	yCurentPrevious=(100-testPersentPrevious)*graphHeight/100.0f + topYlabelConst;
	
	
	//Out of margin
	if (xCurent==xlabel) xCurent=xlabel+radius;
	// Points exactly on the y axis, the right edge or the baseline are moved inward by the dot
	// radius, e.g. a first point at x = 30 is drawn at x = 33.
	if (xCurent==getWidth()) xCurent=getWidth()-radius;
	if (yCurent==0) yCurent=radius;
	if (yCurent==graphHeight+topYlabelConst) yCurent=graphHeight+topYlabelConst-radius;
	
	paint.setAntiAlias(true);
				
	//draw dot
	if (NumberOfTests==1) {
	// A single result's dot goes to the right end of its horizontal line.
	xCurent=getWidth()-radius;
	}
	canvas.drawCircle(xCurent, yCurent, radius, paint);					
	}
	
	}
	
	// Requests another draw right after this one, so the view keeps redrawing and picks up changes
	// to the stored results.
	invalidate();
	
}
	
}
