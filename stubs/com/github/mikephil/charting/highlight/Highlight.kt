// Stand-in for MPAndroidChart's Highlight (not served): the touched x and y.
package com.github.mikephil.charting.highlight

class Highlight(val x: Float, val y: Float, val dataSetIndex: Int = 0)
