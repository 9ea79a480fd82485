/*
 * Supplies a ViewPager with one chart page per ChartItem in the list it was given. The list is
 * stored, not copied, so the caller's later changes are reflected through getCount.
 * instantiateItem picks a chart type by the number of values: more than seven gives a line chart,
 * otherwise a bar chart. It inflates the matching layout, styles the chart with the item's fixed
 * axis range, fills it with one point per value and adds the page to the pager. Because
 * getItemPosition returns POSITION_NONE, every page is rebuilt when the data set changes.
 */
package com.lornelix.accuroapp.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.lornelix.accuroapp.R;
import com.lornelix.accuroapp.bean.ChartItem;
import com.lornelix.accuroapp.bean.ChartValueBean;

import java.util.ArrayList;

public class ChartPagerAdapter extends PagerAdapter {
	private static final String TAG = "<ChartPagerAdapter>";	
	/**
	 * With a single entry, every bar is drawn in the same orange.
	 */
	private static final int[] COLORS = {
        Color.rgb(254, 126, 46)
    };
	private ArrayList<ChartItem> mDataArray;
	private Context mContext;
	private final LayoutInflater mInflater;
	
	public ChartPagerAdapter(Context context, ArrayList<ChartItem> array) {
		mContext = context;
		mDataArray = array;
		mInflater = (LayoutInflater)context.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * object is the page view returned by instantiateItem, so removing it undoes the addView
	 * there.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
	@Override
	public void finishUpdate(View view) {
		
	}

	@Override
	public int getCount() {
		// Each ChartItem is one page.
		return mDataArray.size();
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		ChartItem chartItem = mDataArray.get(position);
		//想显示曲线
		View parentView;
		boolean isLineChart = true;
		// Seven values give a bar chart and eight give a line chart, so the bar code only ever
		// handles up to seven entries.
		if (chartItem.getAllValue().size() <= 7) {
			isLineChart = false;
		}
		if (isLineChart) {
			parentView = mInflater.inflate(R.layout.char_pager_item, view, false);
			LineChart chartView = (LineChart)parentView.findViewById(R.id.chart);
			initChart(chartItem, chartView);
			setChartData(chartItem, chartView);
		} else {
			//想显示柱状图
			parentView = mInflater.inflate(R.layout.bar_char_pager_item, view, false);
			BarChart barChart = (BarChart)parentView.findViewById(R.id.barChart);
			initBarChart(chartItem, barChart);
			setBarChartData(chartItem, barChart);
		}
		
		((ViewPager) view).addView(parentView, 0);
		// The page view itself is the key object, which isViewFromObject matches by equality.
		return parentView;
	}
	
	private void initBarChart(ChartItem chartItem, BarChart mChart) {
        mChart.setDescription("");
        // In MPAndroidChart, value labels are drawn only while fewer than this many entries are
        // visible.
        mChart.setMaxVisibleValueCount(60);
        mChart.setPinchZoom(false);
        mChart.setDrawBarShadow(false);
        mChart.setDrawGridBackground(false);
        mChart.getAxisRight().setEnabled(false);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(Color.WHITE);

        YAxis y = mChart.getAxisLeft();
        y.setTextColor(Color.WHITE);
        // Forces five evenly spaced labels between the fixed minimum and maximum set below.
        y.setLabelCount(5, true);
        // The axis range comes from the item, not from the data, so values outside it are not
        // fitted.
        y.setAxisMaxValue(chartItem.getAxisMaxValue());
        y.setAxisMinValue(chartItem.getAxisMinValue());
        mChart.getAxisLeft().setDrawGridLines(false);

        mChart.getLegend().setEnabled(false); 
    }
	
	private void setBarChartData(ChartItem chartItem, BarChart mChart) {
		ArrayList<ChartValueBean> showData = chartItem.getAllValue();
		
		ArrayList<BarEntry> yValsHigh = new ArrayList<BarEntry>();

		int xLen = showData.size();
		for (int i = 0; i < xLen; i++) {
			ChartValueBean obj = showData.get(i);
			// The x index i pairs each bar with the label added at the same index in xValsHigh.
			yValsHigh.add(new BarEntry(obj.getValue(), i));
		}

		ArrayList<String> xValsHigh = new ArrayList<String>();
		for (int i = 0; i < xLen; i++) {
			ChartValueBean obj = showData.get(i);
			xValsHigh.add(obj.getxStr());
		}
		
		BarDataSet setHigh = new BarDataSet(yValsHigh, chartItem.getItemName());
		setHigh.setColors(COLORS);
		setHigh.setDrawValues(true);
		setHigh.setValueTextColor(Color.WHITE);
		setHigh.setValueTextSize(14);
		// With fewer bars, the spacing is raised so that each bar stays narrow. For 3 values the
		// ratio is (700 - 240) / 700 = 0.657, giving 65.7% space. For 6 values it is (700 - 480) /
		// 700 = 0.314, giving 31.4%. At 7 the formula would give exactly 20%, which matches the
		// else branch.
		if (xLen < 7) {
			float spaceRatio = (700.0f - 80.0f * xLen) / 700.0f;
			setHigh.setBarSpacePercent(spaceRatio * 100.0f);
		} else {
			setHigh.setBarSpacePercent(20f);
		}
		
		ArrayList<BarDataSet> dataSetsHigh = new ArrayList<BarDataSet>();
		dataSetsHigh.add(setHigh);
		
		BarData dataHigh = new BarData(xValsHigh, dataSetsHigh);
		// Tapping a bar highlights nothing.
		dataHigh.setHighlightEnabled(false);
		
		mChart.setData(dataHigh);
		mChart.invalidate();
	}
	
	private void initChart(ChartItem chartItem, LineChart mChart) {
        mChart.setDescription("");

        // disable touch gestures
        mChart.setTouchEnabled(false);

        // disable scaling and dragging
        mChart.setDragEnabled(false);
        mChart.setScaleEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately
        mChart.setPinchZoom(false);

        mChart.setDrawGridBackground(false);

        // The font is loaded from the app's assets each time a line page is built, so that asset
        // file must be present.
        Typeface tf = Typeface.createFromAsset(mContext.getAssets(),
                "OpenSans-Regular.ttf");

        XAxis x = mChart.getXAxis();
        x.setTypeface(tf);
        x.setTextColor(Color.WHITE);
        x.setDrawGridLines(false);
        x.setAxisLineColor(Color.WHITE);
        x.setDrawAxisLine(true);
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        x.setEnabled(true);

        YAxis y = mChart.getAxisLeft();
        y.setTypeface(tf);
        // Nine forced, evenly spaced labels on the left axis.
        y.setLabelCount(9, true);
        y.setStartAtZero(false);
        y.setTextColor(Color.WHITE);
        y.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        y.setDrawGridLines(false);
        y.setAxisLineColor(Color.WHITE);
        y.setSpaceBottom(30f);
        
        // A fixed range from the item, the same as for the bar chart.
        y.setAxisMaxValue(chartItem.getAxisMaxValue());
        y.setAxisMinValue(chartItem.getAxisMinValue());

        mChart.getAxisRight().setEnabled(false);
    }

    private void setChartData(ChartItem chartItem, LineChart mChart) {
    	ArrayList<ChartValueBean> showData = chartItem.getAllValue();
    	
    	int count = showData.size();
    	ArrayList<String> xVals = new ArrayList<String>();
    	for (int i = 0; i < count; i++) {
    		xVals.add(showData.get(i).getxStr());
    	}
    	
        ArrayList<Entry> vals1 = new ArrayList<Entry>();
        for (int i = 0; i < count; i++) {
        	ChartValueBean obj = showData.get(i);
            // The entry index i matches the label at index i in xVals.
            vals1.add(new Entry(obj.getValue(), i));
        }

        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(vals1, chartItem.getItemName());

        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setColor(ColorTemplate.getHoloBlue());
        set1.setCircleColor(Color.WHITE);
        set1.setLineWidth(2f);
        set1.setCircleSize(3f);
        set1.setFillAlpha(65);
        set1.setFillColor(ColorTemplate.getHoloBlue());
        set1.setHighLightColor(Color.WHITE);
        set1.setDrawCircleHole(false);

        // create a data object with the datasets
        LineData data = new LineData(xVals, set1);
        data.setValueTextSize(9f);
        // Unlike the bar chart, the line chart draws no value labels on its points.
        data.setDrawValues(false);

        // set data
        mChart.setData(data);
        mChart.invalidate();
    }
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Page views are the keys returned by instantiateItem.
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable parcelable, ClassLoader coder) {
		
	}

	@Override
	public Parcelable saveState() {
		// No pager state is saved, and restoreState ignores anything passed in.
		return null;
	}

	@Override
	public void startUpdate(View view) {
		
	}
	
	@Override
	public int getItemPosition(Object object) {
	    // Makes the pager drop and recreate every page on notifyDataSetChanged, rather than
	    // keeping stale charts.
	    return POSITION_NONE;
	}
}
