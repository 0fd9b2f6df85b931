/*
 * Holds a fixed outline of 190 vertices, each a LatLng built from two decimal numbers, and hands
 * it out through one static accessor. The list is filled once, when the class is initialized, by
 * the static block that adds the vertices one by one in sequence. The accessor then returns that
 * same list instance on every call. All consumers therefore share one modifiable ArrayList, and
 * the order and contents they see depend on no caller having changed it. Nothing else in the class
 * reads or transforms the points.
 */
package ru.priridex.sop.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Declared final, so no subclass can add or replace behaviour. Every shown member is static and
 * the class keeps no per-instance state, so an instance would carry nothing.
 */
public final class MOPolygon {
    /**
     * The one shared store of vertices, created empty here and filled by the static block that
     * follows. This declaration must stay above that block, because the block refers to the field
     * by its simple name and Java rejects such a reference before the declaration. The final
     * modifier fixes the reference only. The ArrayList itself stays modifiable, so adds or removes
     * made anywhere after initialization are seen by every caller of get().
     */
    private static final List<LatLng> polygon = new ArrayList<LatLng>();
    static {
        // Vertices are added in the order they are meant to follow one another, so each entry is
        // an endpoint shared with the next. Reordering, inserting or dropping a line changes the
        // outline's shape, not just its listing. Across all 190 entries the first argument stays
        // between 54.260349 and 56.949409, and the second between 35.149698 and 40.189264. These
        // bounds can serve as a quick check when editing.
        polygon.add(new LatLng(54.934181,39.460046));
        polygon.add(new LatLng(54.986220,39.514978));
        polygon.add(new LatLng(55.027173,39.616601));
        polygon.add(new LatLng(55.008277,39.660547));
        polygon.add(new LatLng(55.011427,39.742944));
        polygon.add(new LatLng(55.015364,39.744317));
        polygon.add(new LatLng(55.016939,39.788263));
        polygon.add(new LatLng(55.109739,39.845941));
        polygon.add(new LatLng(55.133298,39.807489));
        polygon.add(new LatLng(55.111310,39.700372));
        polygon.add(new LatLng(55.153705,39.741571));
        polygon.add(new LatLng(55.217995,39.917352));
        polygon.add(new LatLng(55.222696,40.016229));
        polygon.add(new LatLng(55.271231,40.106866));
        polygon.add(new LatLng(55.315019,40.170038));
        polygon.add(new LatLng(55.358758,40.183770));
        polygon.add(new LatLng(55.413364,40.142572));
        polygon.add(new LatLng(55.467895,40.148065));
        polygon.add(new LatLng(55.475679,40.189264));
        polygon.add(new LatLng(55.528569,40.156305));
        polygon.add(new LatLng(55.523906,40.049188));
        polygon.add(new LatLng(55.582941,40.038202));
        polygon.add(new LatLng(55.604669,40.076654));
        polygon.add(new LatLng(55.634137,40.032708));
        polygon.add(new LatLng(55.682169,40.013482));
        polygon.add(new LatLng(55.711579,39.966790));
        polygon.add(new LatLng(55.700747,39.881646));
        polygon.add(new LatLng(55.744059,39.859674));
        polygon.add(new LatLng(55.804308,39.898126));
        polygon.add(new LatLng(55.827455,39.799249));
        // This vertex and the next share the first value 55.796589. The step between them changes
        // only the second value, from 39.706278 to 39.634867.
        polygon.add(new LatLng(55.796589,39.706278));
        polygon.add(new LatLng(55.796589,39.634867));
        polygon.add(new LatLng(55.788868,39.538736));
        polygon.add(new LatLng(55.742513,39.514017));
        polygon.add(new LatLng(55.781146,39.401407));
        polygon.add(new LatLng(55.773423,39.313517));
        polygon.add(new LatLng(55.830541,39.283304));
        polygon.add(new LatLng(55.859839,39.324503));
        polygon.add(new LatLng(55.841337,39.222879));
        polygon.add(new LatLng(55.855214,39.082804));
        polygon.add(new LatLng(55.938373,38.994913));
        polygon.add(new LatLng(55.942987,38.885050));
        polygon.add(new LatLng(55.919909,38.841105));
        polygon.add(new LatLng(55.981422,38.690043));
        polygon.add(new LatLng(55.990640,38.588419));
        polygon.add(new LatLng(56.058176,38.552714));
        polygon.add(new LatLng(56.200533,38.497782));
        polygon.add(new LatLng(56.365190,38.404398));
        polygon.add(new LatLng(56.383442,38.437357));
        polygon.add(new LatLng(56.400165,38.365946));
        polygon.add(new LatLng(56.454843,38.376932));
        polygon.add(new LatLng(56.526110,38.267069));
        polygon.add(new LatLng(56.579094,38.346720));
        polygon.add(new LatLng(56.699923,38.291788));
        polygon.add(new LatLng(56.730070,38.297281));
        polygon.add(new LatLng(56.772234,38.283548));
        polygon.add(new LatLng(56.791795,38.247843));
        polygon.add(new LatLng(56.755675,38.239603));
        // The first value 56.766214 recurs further down, at the entry whose second value is
        // 37.355204. The two are still distinct vertices because their second values differ.
        polygon.add(new LatLng(56.766214,37.992411));
        polygon.add(new LatLng(56.868433,37.959452));
        polygon.add(new LatLng(56.880441,37.879801));
        polygon.add(new LatLng(56.928433,37.739725));
        polygon.add(new LatLng(56.949409,37.736979));
        polygon.add(new LatLng(56.907444,37.539225));
        polygon.add(new LatLng(56.866932,37.574930));
        polygon.add(new LatLng(56.776749,37.489786));
        polygon.add(new LatLng(56.766214,37.355204));
        polygon.add(new LatLng(56.767719,37.281046));
        polygon.add(new LatLng(56.745134,37.231608));
        polygon.add(new LatLng(56.778254,37.228861));
        polygon.add(new LatLng(56.779759,37.099772));
        polygon.add(new LatLng(56.701431,37.176676));
        polygon.add(new LatLng(56.647108,37.127238));
        polygon.add(new LatLng(56.588170,37.149210));
        polygon.add(new LatLng(56.538227,37.097025));
        polygon.add(new LatLng(56.541256,36.973429));
        polygon.add(new LatLng(56.594219,36.805887));
        polygon.add(new LatLng(56.510958,36.668558));
        polygon.add(new LatLng(56.495800,36.539469));
        polygon.add(new LatLng(56.471534,36.517496));
        polygon.add(new LatLng(56.480636,36.421366));
        polygon.add(new LatLng(56.404724,36.240092));
        polygon.add(new LatLng(56.413842,36.146708));
        polygon.add(new LatLng(56.334752,36.067057));
        polygon.add(new LatLng(56.369754,36.047831));
        polygon.add(new LatLng(56.374317,35.852824));
        polygon.add(new LatLng(56.397125,35.819865));
        polygon.add(new LatLng(56.395605,35.731974));
        polygon.add(new LatLng(56.473052,35.611124));
        polygon.add(new LatLng(56.429033,35.523234));
        polygon.add(new LatLng(56.454843,35.432597));
        polygon.add(new LatLng(56.391044,35.421610));
        polygon.add(new LatLng(56.401685,35.501261));
        polygon.add(new LatLng(56.247868,35.495768));
        polygon.add(new LatLng(56.221917,35.322733));
        polygon.add(new LatLng(56.179137,35.355692));
        polygon.add(new LatLng(56.113344,35.289774));
        polygon.add(new LatLng(56.093431,35.339213));
        polygon.add(new LatLng(56.016748,35.226603));
        polygon.add(new LatLng(55.958366,35.149698));
        polygon.add(new LatLng(55.899896,35.196390));
        polygon.add(new LatLng(55.804308,35.292521));
        polygon.add(new LatLng(55.739421,35.350199));
        polygon.add(new LatLng(55.734782,35.298014));
        polygon.add(new LatLng(55.666681,35.325480));
        polygon.add(new LatLng(55.598462,35.391398));
        polygon.add(new LatLng(55.572073,35.303507));
        polygon.add(new LatLng(55.528570,35.350199));
        polygon.add(new LatLng(55.428952,35.328226));
        polygon.add(new LatLng(55.325958,35.267801));
        polygon.add(new LatLng(55.274360,35.341959));
        polygon.add(new LatLng(55.236793,35.424357));
        polygon.add(new LatLng(55.254016,35.553446));
        polygon.add(new LatLng(55.290003,35.561686));
        polygon.add(new LatLng(55.294695,35.745707));
        polygon.add(new LatLng(55.239925,35.836344));
        polygon.add(new LatLng(55.247754,35.957193));
        polygon.add(new LatLng(55.175669,36.146708));
        polygon.add(new LatLng(55.192919,36.281290));
        polygon.add(new LatLng(55.257146,36.371927));
        polygon.add(new LatLng(55.299386,36.399393));
        polygon.add(new LatLng(55.300949,36.514750));
        polygon.add(new LatLng(55.341581,36.586161));
        polygon.add(new LatLng(55.282183,36.599894));
        polygon.add(new LatLng(55.275925,36.641092));
        polygon.add(new LatLng(55.271231,36.770182));
        polygon.add(new LatLng(55.200757,36.822367));
        polygon.add(new LatLng(55.238359,36.932230));
        polygon.add(new LatLng(55.183511,37.022867));
        polygon.add(new LatLng(55.116023,37.061319));
        polygon.add(new LatLng(55.100312,37.121744));
        polygon.add(new LatLng(55.032683,37.094278));
        polygon.add(new LatLng(54.923923,37.198648));
        polygon.add(new LatLng(54.867062,37.171183));
        polygon.add(new LatLng(54.833856,37.289286));
        polygon.add(new LatLng(54.843346,37.434855));
        polygon.add(new LatLng(54.816452,37.498026));
        polygon.add(new LatLng(54.772115,37.558451));
        polygon.add(new LatLng(54.737245,37.552958));
        polygon.add(new LatLng(54.724558,37.682047));
        polygon.add(new LatLng(54.780036,37.769938));
        polygon.add(new LatLng(54.821199,37.775431));
        polygon.add(new LatLng(54.848091,37.739725));
        polygon.add(new LatLng(54.841765,37.973185));
        polygon.add(new LatLng(54.781620,37.978678));
        polygon.add(new LatLng(54.773699,38.036356));
        polygon.add(new LatLng(54.724558,38.030863));
        polygon.add(new LatLng(54.695997,38.146219));
        polygon.add(new LatLng(54.703932,38.209391));
        polygon.add(new LatLng(54.676945,38.203897));
        polygon.add(new LatLng(54.662650,38.360453));
        polygon.add(new LatLng(54.656295,38.464823));
        polygon.add(new LatLng(54.597465,38.525248));
        polygon.add(new LatLng(54.554482,38.434610));
        polygon.add(new LatLng(54.532176,38.431864));
        polygon.add(new LatLng(54.525801,38.382425));
        polygon.add(new LatLng(54.468379,38.385172));
        polygon.add(new LatLng(54.410876,38.478556));
        polygon.add(new LatLng(54.399685,38.536234));
        polygon.add(new LatLng(54.298833,38.514261));
        polygon.add(new LatLng(54.260349,38.657084));
        polygon.add(new LatLng(54.268369,38.706522));
        polygon.add(new LatLng(54.289216,38.717508));
        polygon.add(new LatLng(54.319664,38.698282));
        polygon.add(new LatLng(54.350091,38.714762));
        polygon.add(new LatLng(54.374096,38.772440));
        polygon.add(new LatLng(54.399685,38.832865));
        polygon.add(new LatLng(54.370896,38.865824));
        polygon.add(new LatLng(54.406080,38.882303));
        polygon.add(new LatLng(54.412474,38.912516));
        polygon.add(new LatLng(54.438040,38.918009));
        polygon.add(new LatLng(54.482742,38.772440));
        polygon.add(new LatLng(54.532176,38.841105));
        polygon.add(new LatLng(54.551296,38.797159));
        polygon.add(new LatLng(54.575183,38.824625));
        polygon.add(new LatLng(54.630866,38.871317));
        polygon.add(new LatLng(54.614964,38.964701));
        polygon.add(new LatLng(54.651528,39.016886));
        polygon.add(new LatLng(54.662650,39.159708));
        polygon.add(new LatLng(54.643582,39.222879));
        polygon.add(new LatLng(54.697584,39.228373));
        // This entry and the next differ only in the second value, 39.225626 against 39.228373,
        // which gives one very short step. Both are kept as separate vertices, so any code that
        // counts vertices or edges counts them as two.
        polygon.add(new LatLng(54.740417,39.225626));
        polygon.add(new LatLng(54.740417,39.228373));
        polygon.add(new LatLng(54.737245,39.319010));
        polygon.add(new LatLng(54.751514,39.351969));
        polygon.add(new LatLng(54.773699,39.308023));
        polygon.add(new LatLng(54.792706,39.349222));
        polygon.add(new LatLng(54.838602,39.409647));
        polygon.add(new LatLng(54.867062,39.398661));
        // The list holds no closing copy of the first vertex (54.934181, 39.460046). Code that
        // needs a closing edge must join this final entry to index 0 itself.
        polygon.add(new LatLng(54.908137,39.461832));
    }
    /**
     * Returns the same list instance every time, never a copy, so the call allocates nothing. In
     * return, callers share ownership of the data: sorting, clearing or adding to the result
     * alters the outline for the whole program, so a caller needing a changed version should copy
     * it first. Reads made here see all 190 vertices, because the JVM finishes the static block
     * before any static method of the class can run.
     */
    public static List<LatLng> get() { return polygon; }
}
