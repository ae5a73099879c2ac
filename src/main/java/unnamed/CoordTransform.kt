/*
 * Converts coordinates in two ways: a closed-form offset removal and a call to the AMap SDK
 * converter. gcjToWgs84 passes the point's offsets from 105° east and 35° north to transformLat
 * and transformLon. It then turns their shifts into degrees using radii built from a and ee, and
 * subtracts the result from the input.
 */
package unnamed

import com.amap.api.maps2d.CoordinateConverter
import com.amap.api.maps2d.model.LatLng

/**
 * 坐标转换
 */

object CoordTransform {


    var PI = 3.14159265358979324

    fun gcjToWgs84(lat: Double, lon: Double): LatLng {
        var lat = lat
        var lon = lon
        val a = 6378245.0
        val ee = 0.00669342162296594323
        val dLat = transformLat(lon - 105.0, lat - 35.0)
        val dLng = transformLon(lon - 105.0, lat - 35.0)
        // Worked example at lat 35, lon 105: every sine term is zero, so the shifts are -100 and
        // 300. dlat_degree is about -0.0009 and dlon_degree about 0.0033, giving roughly 35.0009,
        // 104.9967.
        val radLat = lat / 180.0 * CoordTransform.PI
        var magic = Math.sin(radLat)
        magic = 1 - ee * magic * magic
        val sqrtMagic = Math.sqrt(magic)
        val Mlat = a * (1 - ee) / (magic * sqrtMagic)
        val dlat_degree = dLat * 180.0 / (Mlat * CoordTransform.PI)
        val Nlat = a / sqrtMagic
        val dlon_degree = dLng * 180.0 / (Nlat * Math.cos(radLat) * CoordTransform.PI)
        val mdlat_degree = lat - dlat_degree
        val mdlon_degree = lon - dlon_degree
        val map = HashMap<String, Double>()
        map["lon"] = mdlon_degree
        map["lat"] = mdlat_degree
        lat = mdlat_degree
        lon = mdlon_degree
        return LatLng(lat, lon)
    }

    fun convertFromGps(lat: Double,lon: Double): LatLng {
        val sourceLatLng = LatLng(lat, lon)
        //先将gps转换成高德地图gps
        val converter = CoordinateConverter()
        // The source type is set to GPS, and the point is returned in the converter's own system.
        converter.from(CoordinateConverter.CoordType.GPS)
        converter.coord(sourceLatLng)
        val lng: LatLng = converter.convert()
        return lng
    }



    /**
     * x is the longitude offset and y the latitude offset; a polynomial plus three pairs of sine
     * terms gives the latitude shift before gcjToWgs84 scales it.
     */
    fun transformLat(x: Double, y: Double): Double {
        var ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
        ret += (20.0 * Math.sin(6.0 * x * CoordTransform.PI) + 20.0 * Math.sin(2.0 * x * CoordTransform.PI)) * 2.0 / 3.0
        ret += (20.0 * Math.sin(y * CoordTransform.PI) + 40.0 * Math.sin(y / 3.0 * CoordTransform.PI)) * 2.0 / 3.0
        ret += (160.0 * Math.sin(y / 12.0 * CoordTransform.PI) + 320 * Math.sin(y * CoordTransform.PI / 30.0)) * 2.0 / 3.0
        return ret
    }

    /**
     * gcjToWgs84 divides this result by Nlat times the latitude's cosine, so the same shift is
     * more degrees of longitude nearer the poles.
     */
    fun transformLon(x: Double, y: Double): Double {
        var ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
        ret += (20.0 * Math.sin(6.0 * x * CoordTransform.PI) + 20.0 * Math.sin(2.0 * x * CoordTransform.PI)) * 2.0 / 3.0
        ret += (20.0 * Math.sin(x * CoordTransform.PI) + 40.0 * Math.sin(x / 3.0 * CoordTransform.PI)) * 2.0 / 3.0
        ret += (150.0 * Math.sin(x / 12.0 * CoordTransform.PI) + 300.0 * Math.sin(x / 30.0 * CoordTransform.PI)) * 2.0 / 3.0
        return ret
    }
}
