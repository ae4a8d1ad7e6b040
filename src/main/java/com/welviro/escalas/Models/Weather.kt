/*
 * Turns a forecast response in JSON into flat nullable fields and can write those fields back out
 * as a flat JSON object. The constructor reads location, region, country, administrative area and
 * time zone from the top level. From DailyForecasts it reads only the first entry: sun and moon
 * times, temperature ranges, day and night conditions with wind and rain, and air and pollen
 * entries picked by their Name. Nested objects are cast with a hard as, so a missing or mistyped
 * one stops construction with an exception, while leaf values use as? and become null on a type
 * mismatch. json() reads the fields after construction and emits them under flat camelCase keys
 * inside a one-element JSONArray.
 */
package com.welviro.escalas.Models

import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds one location and one day of forecast in public vars. They are set only in init and never
 * recomputed, so assigning a var after construction changes exactly what json() emits for that
 * key.
 */
class Weather(json: JSONObject) {

    /**
     * Every field stays null unless init finds a value of the declared Kotlin type (any number for
     * a Double field), so callers must handle null for each one.
     */
    var localizedName: String? = null
    var englishName: String? = null

    var regionLocalizedName: String? = null
    var regionEnglishName: String? = null

    var countryLocalizedName: String? = null
    var countryEnglishName: String? = null

    var administrativeAreaLocalizedName: String? = null
    var administrativeAreaEnglishName: String? = null
    var administrativeAreaLocalizedType: String? = null
    var administrativeAreaEnglishType: String? = null

    var timeZoneCode: String? = null
    var timeZoneName: String? = null
    /**
     * A Double so that fractional offsets such as -3.5 and whole ones such as -3 both fit, through
     * the Number conversion in init.
     */
    var timeZoneGmtOffset: Double? = null

    var date: String? = null
    /**
     * Declared Int, so a JSON value that org.json parses as Long (anything above 2147483647) or as
     * a fraction is rejected by as? and leaves this null.
     */
    var epochDate: Int? = null
    var hoursOfSun: Double? = null
    
    var sunrise: String? = null
    var sunEpochRise: Int? = null
    
    var sunset: String? = null
    var sunEpochSet: Int? = null

    var moonrise: String? = null
    var moonEpochRise: Int? = null

    var moonset: String? = null
    var moonEpochSet: Int? = null

    var moonPhase: String? = null
    /**
     * Int, so a fractional age such as 12.5 arrives as Double and is stored as null, not rounded.
     */
    var moonAge: Int? = null

    var maxTempValue: Double? = null
    var maxTempUnit: String? = null
    var maxTempUnitType: Int? = null

    var minTempValue: Double? = null
    var minTempUnit: String? = null
    var minTempUnitType: Int? = null

    var realFeelMinTempValue: Double? = null
    var realFeelMinTempUnit: String? = null
    var realFeelMinTempUnitType: Int? = null

    var realFeelMaxTempValue: Double? = null
    var realFeelMaxTempUnit: String? = null
    var realFeelMaxTempUnitType: Int? = null

    var realFeelShadeMinTempValue: Double? = null
    var realFeelShadeMinTempUnit: String? = null
    var realFeelShadeMinTempUnitType: Int? = null

    var realFeelShadeMaxTempValue: Double? = null
    var realFeelShadeMaxTempUnit: String? = null
    var realFeelShadeMaxTempUnitType: Int? = null

    var dayIconPhrase: String? = null
    var dayPrecipitationProbability: Int? = null
    var dayThunderstormProbability: Int? = null
    var dayRainProbability: Int? = null
    var daySnowProbability: Int? = null
    var dayIceProbability: Int? = null
    var dayHoursOfPrecipitation: Double? = null
    var dayHoursOfRain: Double? = null
    var dayCloudCover: Int? = null

    var dayWindSpeedValue: Double? = null
    var dayWindSpeedUnit: String? = null
    var dayWindSpeedUnitType: Int? = null
    var dayWindDirectionDegrees: Int? = null
    var dayWindDirectionLocalized: String? = null
    var dayWindDirectionEnglish: String? = null

    var dayRainValue: Double? = null
    var dayRainUnit: String? = null
    var dayRainUnitType: Int? = null

    var nightIconPhrase: String? = null
    var nightPrecipitationProbability: Int? = null
    var nightThunderstormProbability: Int? = null
    var nightRainProbability: Int? = null
    var nightSnowProbability: Int? = null
    var nightIceProbability: Int? = null
    var nightHoursOfPrecipitation: Double? = null
    var nightHoursOfRain: Double? = null
    var nightCloudCover: Int? = null

    var nightWindSpeedValue: Double? = null
    var nightWindSpeedUnit: String? = null
    var nightWindSpeedUnitType: Int? = null

    var nightWindDirectionDegrees: Int? = null
    var nightWindDirectionLocalized: String? = null
    var nightWindDirectionEnglish: String? = null

    var nightRainValue: Double? = null
    var nightRainUnit: String? = null
    var nightRainUnitType: Int? = null

    /**
     * This group and the four groups below it, plus airQuality, are filled only by the
     * AirAndPollen entry whose Name matches. They stay null when the response has no such entry.
     */
    var uvIndexName: String? = null
    var uvIndexValue: Int? = null
    var uvIndexCategory: String? = null
    var uvIndexCategoryValue: Int? = null

    var grassName: String? = null
    var grassValue: Int? = null
    var grassCategory: String? = null
    var grassCategoryValue: Int? = null

    var treeName: String? = null
    var treeValue: Int? = null
    var treeCategory: String? = null
    var treeCategoryValue: Int? = null

    var moldName: String? = null
    var moldValue: Int? = null
    var moldCategory: String? = null
    var moldCategoryValue: Int? = null

    var airQualityName: String? = null
    var airQualityValue: Int? = null
    var airQualityCategory: String? = null
    var airQualityCategoryValue: Int? = null

    var ragweedName: String? = null
    var ragweedValue: Int? = null
    var ragweedCategory: String? = null
    var ragweedCategoryValue: Int? = null

    init {
        
        // The body never reads key, so each pass assigns the same values from the same objects.
        // With an object that has no keys, the body never runs and every field keeps its null.
        for (key in json.keys()) {

            // JSONObject.get, used through Kotlin's [] operator, throws JSONException when the key
            // is absent. So even an as? read needs the key to be present: as? only turns a present
            // value of the wrong type, including JSONObject.NULL, into null.
            localizedName = json["LocalizedName"] as? String
            englishName = json["EnglishName"] as? String

            // A hard cast: a missing Region key throws JSONException, and a value that is JSON
            // null or not an object throws ClassCastException. In either case the constructor
            // fails and no Weather is built. The same holds for Country, AdministrativeArea and
            // TimeZone below.
            val region = json["Region"] as JSONObject
            regionLocalizedName = region["LocalizedName"] as? String
            regionEnglishName = region["EnglishName"] as? String

            val country = json["Country"] as JSONObject
            countryLocalizedName = country["LocalizedName"] as? String
            countryEnglishName = country["EnglishName"] as? String

            val administrativeArea = json["AdministrativeArea"] as JSONObject
            administrativeAreaLocalizedName = administrativeArea["LocalizedName"] as? String
            administrativeAreaEnglishName = administrativeArea["EnglishName"] as? String
            administrativeAreaLocalizedType = administrativeArea["LocalizedType"] as? String
            administrativeAreaEnglishType = administrativeArea["EnglishType"] as? String

            val timeZone = json["TimeZone"] as JSONObject
            // Leaf strings use as?, so a number here (for example "Code": 5) gives null instead of
            // an exception.
            timeZoneCode = timeZone["Code"] as? String
            timeZoneName = timeZone["Name"] as? String
            // org.json parses a number without a fraction or exponent as Integer, so every Double
            // field takes any Number: "GmtOffset": -3 is stored as -3.0, like -3.5 as -3.5.
            timeZoneGmtOffset = (timeZone["GmtOffset"] as? Number)?.toDouble()

            val dailyForecasts = json["DailyForecasts"]
            if (dailyForecasts != null) {

                // Only index 0 is read, so a multi-day response yields just its first day and the
                // rest are ignored. An empty array makes JSONArray.get throw JSONException, and a
                // non-array value fails the cast.
                val dailyForecast = (dailyForecasts as JSONArray).get(0) as JSONObject
                date = dailyForecast["Date"] as? String
                // For example, "EpochDate": 1700000000 fits in Int and is kept. The same value
                // written as 1700000000.0 would parse as Double and become null.
                epochDate = dailyForecast["EpochDate"] as? Int
                // "HoursOfSun": 8 arrives as Integer and is stored as 8.0, like 8.4. This holds for
                // every Double read below, including temperatures, wind speed, rain and hours of
                // precipitation.
                hoursOfSun = (dailyForecast["HoursOfSun"] as? Number)?.toDouble()

                // Sun and Moon must both be objects; each has Rise and Set strings with matching
                // epoch Ints, read the same way as EpochDate.
                val sun = dailyForecast["Sun"] as JSONObject
                sunrise = sun["Rise"] as? String
                sunEpochRise = sun["EpochRise"] as? Int
                sunset = sun["Set"] as? String
                sunEpochSet = sun["EpochSet"] as? Int

                val moon = dailyForecast["Moon"] as JSONObject
                moonrise = moon["Rise"] as? String
                moonEpochRise = moon["EpochRise"] as? Int
                moonset = moon["Set"] as? String
                moonEpochSet = moon["EpochSet"] as? Int
                moonPhase = moon["Phase"] as? String
                // Phase is a string and Age an Int. Both are read independently, so one can be
                // null while the other is set.
                moonAge = moon["Age"] as? Int

                val temperature = dailyForecast["Temperature"] as JSONObject
                // Temperature must hold both Maximum and Minimum objects. Each one gives a numeric
                // Value, a Unit string and an Int UnitType.
                val maximum = temperature["Maximum"] as JSONObject
                // A whole-degree reading such as 30 is an Integer in org.json and is kept as 30.0.
                maxTempValue = (maximum["Value"] as? Number)?.toDouble()
                maxTempUnit = maximum["Unit"] as? String
                // UnitType goes through as? Int, so it keeps only integral values. A value like
                // 18.0 would parse as Double and become null.
                maxTempUnitType = maximum["UnitType"] as? Int

                val minimum = temperature["Minimum"] as JSONObject
                minTempValue = (minimum["Value"] as? Number)?.toDouble()
                minTempUnit = minimum["Unit"] as? String
                minTempUnitType = minimum["UnitType"] as? Int

                // RealFeelTemperature has the same Minimum and Maximum shape as Temperature. Here
                // Minimum is read first, but since each field is read by name, the order does not
                // change the result.
                val realFeelTemperature = dailyForecast["RealFeelTemperature"] as JSONObject
                val realFeelMinimum = realFeelTemperature["Minimum"] as JSONObject
                realFeelMinTempValue = (realFeelMinimum["Value"] as? Number)?.toDouble()
                realFeelMinTempUnit = realFeelMinimum["Unit"] as? String
                realFeelMinTempUnitType = realFeelMinimum["UnitType"] as? Int

                val realFeelMaximum = realFeelTemperature["Maximum"] as JSONObject
                realFeelMaxTempValue = (realFeelMaximum["Value"] as? Number)?.toDouble()
                realFeelMaxTempUnit = realFeelMaximum["Unit"] as? String
                realFeelMaxTempUnitType = realFeelMaximum["UnitType"] as? Int

                // The shade variant is a separate key, RealFeelTemperatureShade, and must also be
                // present with both Minimum and Maximum objects.
                val realFeelShadeTemperature = dailyForecast["RealFeelTemperatureShade"] as JSONObject
                val realFeelShadeMinimum = realFeelShadeTemperature["Minimum"] as JSONObject
                realFeelShadeMinTempValue = (realFeelShadeMinimum["Value"] as? Number)?.toDouble()
                realFeelShadeMinTempUnit = realFeelShadeMinimum["Unit"] as? String
                realFeelShadeMinTempUnitType = realFeelShadeMinimum["UnitType"] as? Int

                val realFeelShadeMaximum = realFeelShadeTemperature["Maximum"] as JSONObject
                realFeelShadeMaxTempValue = (realFeelShadeMaximum["Value"] as? Number)?.toDouble()
                realFeelShadeMaxTempUnit = realFeelShadeMaximum["Unit"] as? String
                realFeelShadeMaxTempUnitType = realFeelShadeMaximum["UnitType"] as? Int

                // Day is required. The fields in this block must appear with these exact
                // capitalised names, or the get call throws.
                val day = dailyForecast["Day"] as JSONObject
                dayIconPhrase = day["IconPhrase"] as? String
                // Probabilities are stored as Int. A value like 40 is kept, while 40.5 arrives as
                // Double and is stored as null.
                dayPrecipitationProbability = day["PrecipitationProbability"] as? Int
                dayThunderstormProbability = day["ThunderstormProbability"] as? Int
                dayRainProbability = day["RainProbability"] as? Int
                daySnowProbability = day["SnowProbability"] as? Int
                dayIceProbability = day["IceProbability"] as? Int
                // Hours of precipitation and rain take any Number, so 0 becomes 0.0 and 1.5 stays
                // 1.5. The cloud cover below is Int-only.
                dayHoursOfPrecipitation = (day["HoursOfPrecipitation"] as? Number)?.toDouble()
                dayHoursOfRain = (day["HoursOfRain"] as? Number)?.toDouble()
                dayCloudCover = day["CloudCover"] as? Int

                // Wind must contain both a Speed object and a Direction object. A Wind holding
                // only one of them throws on the other's get.
                val dayWind = day["Wind"] as JSONObject
                val dayWindSpeed = dayWind["Speed"] as JSONObject
                dayWindSpeedValue = (dayWindSpeed["Value"] as? Number)?.toDouble()
                dayWindSpeedUnit = dayWindSpeed["Unit"] as? String
                dayWindSpeedUnitType = dayWindSpeed["UnitType"] as? Int
                val dayWindDirection = dayWind["Direction"] as JSONObject
                // Degrees is Int-only, so a direction like 22.5 is dropped to null while the
                // Localized and English strings are still set.
                dayWindDirectionDegrees = dayWindDirection["Degrees"] as? Int
                dayWindDirectionLocalized = dayWindDirection["Localized"] as? String
                dayWindDirectionEnglish = dayWindDirection["English"] as? String

                // Rain is required as an object even when no rain is forecast. Its Value goes
                // through Number, so 0 is stored as 0.0.
                val dayRain = day["Rain"] as JSONObject
                dayRainValue = (dayRain["Value"] as? Number)?.toDouble()
                dayRainUnit = dayRain["Unit"] as? String
                dayRainUnitType = dayRain["UnitType"] as? Int

                // Night is read with the same keys and casts as Day, so every rule above for Day
                // applies here to the night fields.
                val night = dailyForecast["Night"] as JSONObject
                nightIconPhrase = night["IconPhrase"] as? String
                nightPrecipitationProbability = night["PrecipitationProbability"] as? Int
                nightThunderstormProbability = night["ThunderstormProbability"] as? Int
                nightRainProbability = night["RainProbability"] as? Int
                nightSnowProbability = night["SnowProbability"] as? Int
                nightIceProbability = night["IceProbability"] as? Int
                nightHoursOfPrecipitation = (night["HoursOfPrecipitation"] as? Number)?.toDouble()
                nightHoursOfRain = (night["HoursOfRain"] as? Number)?.toDouble()
                nightCloudCover = night["CloudCover"] as? Int

                val nightWind = night["Wind"] as JSONObject
                val nightWindSpeed = nightWind["Speed"] as JSONObject
                nightWindSpeedValue = (nightWindSpeed["Value"] as? Number)?.toDouble()
                nightWindSpeedUnit = nightWindSpeed["Unit"] as? String
                nightWindSpeedUnitType = nightWindSpeed["UnitType"] as? Int
                val nightWindDirection = nightWind["Direction"] as JSONObject
                nightWindDirectionDegrees = nightWindDirection["Degrees"] as? Int
                nightWindDirectionLocalized = nightWindDirection["Localized"] as? String
                nightWindDirectionEnglish = nightWindDirection["English"] as? String

                val nightRain = night["Rain"] as JSONObject
                nightRainValue = (nightRain["Value"] as? Number)?.toDouble()
                nightRainUnit = nightRain["Unit"] as? String
                nightRainUnitType = nightRain["UnitType"] as? Int

                // AirAndPollen is required and must be an array. An empty array runs no iterations
                // and leaves all six index groups null.
                val airAndPollen = dailyForecast["AirAndPollen"] as JSONArray
                for (i in 0 until airAndPollen.length()) {

                    val airAndPollenData = airAndPollen.get(i) as JSONObject
                    // Name is cast with a hard as, so an entry whose Name is missing, null or not
                    // a string throws. Names other than the six listed match no branch and are
                    // skipped. If the same Name appears twice, the later entry overwrites the
                    // earlier one.
                    when (airAndPollenData["Name"] as String) {
                        "AirQuality" -> {
                            // The Name was already matched as "AirQuality", so this always stores
                            // that same string. The same is true of each Name field in the
                            // branches below.
                            airQualityName = airAndPollenData["Name"] as? String
                            // Value and CategoryValue are Int-only, as with the other Int fields.
                            // Category is a string, so a non-string category becomes null.
                            airQualityValue = airAndPollenData["Value"] as? Int
                            airQualityCategory = airAndPollenData["Category"] as? String
                            airQualityCategoryValue = airAndPollenData["CategoryValue"] as? Int
                        }
                        "Grass" -> {
                            grassName = airAndPollenData["Name"] as? String
                            grassValue = airAndPollenData["Value"] as? Int
                            grassCategory = airAndPollenData["Category"] as? String
                            grassCategoryValue = airAndPollenData["CategoryValue"] as? Int
                        }
                        "Mold" -> {
                            moldName = airAndPollenData["Name"] as? String
                            moldValue = airAndPollenData["Value"] as? Int
                            moldCategory = airAndPollenData["Category"] as? String
                            moldCategoryValue = airAndPollenData["CategoryValue"] as? Int
                        }
                        "Ragweed" -> {
                            ragweedName = airAndPollenData["Name"] as? String
                            ragweedValue = airAndPollenData["Value"] as? Int
                            ragweedCategory = airAndPollenData["Category"] as? String
                            ragweedCategoryValue = airAndPollenData["CategoryValue"] as? Int
                        }
                        "Tree" -> {
                            treeName = airAndPollenData["Name"] as? String
                            treeValue = airAndPollenData["Value"] as? Int
                            treeCategory = airAndPollenData["Category"] as? String
                            treeCategoryValue = airAndPollenData["CategoryValue"] as? Int
                        }
                        "UVIndex" -> {
                            uvIndexName = airAndPollenData["Name"] as? String
                            uvIndexValue = airAndPollenData["Value"] as? Int
                            uvIndexCategory = airAndPollenData["Category"] as? String
                            uvIndexCategoryValue = airAndPollenData["CategoryValue"] as? Int
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a new JSONObject on each call from the current field values. The keys are flat
     * camelCase names rather than the nested response shape, so the result cannot be passed back
     * to the constructor.
     */
    fun json(): JSONArray {

        val weatherJSON = JSONObject()
        
        // JSONObject.put(name, null) removes the mapping instead of storing JSON null, so any
        // field still null is absent from the output rather than written as null.
        weatherJSON.put("localizedName", localizedName)
        weatherJSON.put("englishName", englishName)
        weatherJSON.put("regionLocalizedName", regionLocalizedName)
        weatherJSON.put("regionEnglishName", regionEnglishName)

        weatherJSON.put("countryLocalizedName", countryLocalizedName)
        weatherJSON.put("countryEnglishName", countryEnglishName)

        weatherJSON.put("administrativeAreaLocalizedName", administrativeAreaLocalizedName)
        weatherJSON.put("administrativeAreaEnglishName", administrativeAreaEnglishName)
        weatherJSON.put("administrativeAreaLocalizedType", administrativeAreaLocalizedType)
        weatherJSON.put("administrativeAreaEnglishType", administrativeAreaEnglishType)

        weatherJSON.put("timeZoneCode", timeZoneCode)
        weatherJSON.put("timeZoneName", timeZoneName)
        // Doubles are written as numbers, so a GmtOffset read from -3 appears as -3.0 here.
        weatherJSON.put("timeZoneGmtOffset", timeZoneGmtOffset)

        weatherJSON.put("date", date)
        weatherJSON.put("epochDate", epochDate)
        
        weatherJSON.put("sunrise", sunrise)
        weatherJSON.put("sunEpochRise", sunEpochRise)
        weatherJSON.put("sunset", sunset)
        weatherJSON.put("sunEpochSet", sunEpochSet)
        
        weatherJSON.put("moonrise", moonrise)
        weatherJSON.put("moonEpochRise", moonEpochRise)
        weatherJSON.put("moonset", moonset)
        weatherJSON.put("moonEpochSet", moonEpochSet)
        weatherJSON.put("moonPhase", moonPhase)
        weatherJSON.put("moonAge", moonAge)

        // The output places min before max, the reverse of the read order in init. Readers look
        // keys up by name, so the order does not matter to them.
        weatherJSON.put("minTempValue", minTempValue)
        weatherJSON.put("minTempUnit", minTempUnit)
        weatherJSON.put("minTempUnitType", minTempUnitType)

        weatherJSON.put("maxTempValue", maxTempValue)
        weatherJSON.put("maxTempUnit", maxTempUnit)
        weatherJSON.put("maxTempUnitType", maxTempUnitType)

        weatherJSON.put("realFeelMinTempValue", realFeelMinTempValue)
        weatherJSON.put("realFeelMinTempUnit", realFeelMinTempUnit)
        weatherJSON.put("realFeelMinTempUnitType", realFeelMinTempUnitType)

        weatherJSON.put("realFeelMaxTempValue", realFeelMaxTempValue)
        weatherJSON.put("realFeelMaxTempUnit", realFeelMaxTempUnit)
        weatherJSON.put("realFeelMaxTempUnitType", realFeelMaxTempUnitType)

        weatherJSON.put("realFeelShadeMinTempValue", realFeelShadeMinTempValue)
        weatherJSON.put("realFeelShadeMinTempUnit", realFeelShadeMinTempUnit)
        weatherJSON.put("realFeelShadeMinTempUnitType", realFeelShadeMinTempUnitType)

        weatherJSON.put("realFeelShadeMaxTempValue", realFeelShadeMaxTempValue)
        weatherJSON.put("realFeelShadeMaxTempUnit", realFeelShadeMaxTempUnit)
        weatherJSON.put("realFeelShadeMaxTempUnitType", realFeelShadeMaxTempUnitType)

        // hoursOfSun is written separately from date and epochDate but under its own flat key,
        // with the same null rule as every other field.
        weatherJSON.put("hoursOfSun", hoursOfSun)

        weatherJSON.put("dayIconPhrase", dayIconPhrase)
        weatherJSON.put("dayPrecipitationProbability", dayPrecipitationProbability)
        weatherJSON.put("dayThunderstormProbability", dayThunderstormProbability)
        weatherJSON.put("dayRainProbability", dayRainProbability)
        weatherJSON.put("daySnowProbability", daySnowProbability)
        weatherJSON.put("dayIceProbability", dayIceProbability)
        weatherJSON.put("dayHoursOfPrecipitation", dayHoursOfPrecipitation)
        weatherJSON.put("dayHoursOfRain", dayHoursOfRain)
        weatherJSON.put("dayCloudCover", dayCloudCover)
        weatherJSON.put("dayWindSpeedValue", dayWindSpeedValue)
        weatherJSON.put("dayWindSpeedUnit", dayWindSpeedUnit)
        weatherJSON.put("dayWindSpeedUnitType", dayWindSpeedUnitType)
        weatherJSON.put("dayWindDirectionDegrees", dayWindDirectionDegrees)
        weatherJSON.put("dayWindDirectionLocalized", dayWindDirectionLocalized)
        weatherJSON.put("dayWindDirectionEnglish", dayWindDirectionEnglish)
        weatherJSON.put("dayRainValue", dayRainValue)
        weatherJSON.put("dayRainUnit", dayRainUnit)
        weatherJSON.put("dayRainUnitType", dayRainUnitType)

        weatherJSON.put("nightIconPhrase", nightIconPhrase)
        weatherJSON.put("nightPrecipitationProbability", nightPrecipitationProbability)
        weatherJSON.put("nightThunderstormProbability", nightThunderstormProbability)
        weatherJSON.put("nightRainProbability", nightRainProbability)
        weatherJSON.put("nightSnowProbability", nightSnowProbability)
        weatherJSON.put("nightIceProbability", nightIceProbability)
        weatherJSON.put("nightHoursOfPrecipitation", nightHoursOfPrecipitation)
        weatherJSON.put("nightHoursOfRain", nightHoursOfRain)
        weatherJSON.put("nightCloudCover", nightCloudCover)
        weatherJSON.put("nightWindSpeedValue", nightWindSpeedValue)
        weatherJSON.put("nightWindSpeedUnit", nightWindSpeedUnit)
        weatherJSON.put("nightWindSpeedUnitType", nightWindSpeedUnitType)
        weatherJSON.put("nightWindDirectionDegrees", nightWindDirectionDegrees)
        weatherJSON.put("nightWindDirectionLocalized", nightWindDirectionLocalized)
        weatherJSON.put("nightWindDirectionEnglish", nightWindDirectionEnglish)
        weatherJSON.put("nightRainValue", nightRainValue)
        weatherJSON.put("nightRainUnit", nightRainUnit)
        weatherJSON.put("nightRainUnitType", nightRainUnitType)

        // Each index group is written as four keys. A group whose entry was missing from
        // AirAndPollen contributes no keys at all, because all four of its values are null.
        weatherJSON.put("airQualityName", airQualityName)
        weatherJSON.put("airQualityValue", airQualityValue)
        weatherJSON.put("airQualityCategory", airQualityCategory)
        weatherJSON.put("airQualityCategoryValue", airQualityCategoryValue)

        weatherJSON.put("grassName", grassName)
        weatherJSON.put("grassValue", grassValue)
        weatherJSON.put("grassCategory", grassCategory)
        weatherJSON.put("grassCategoryValue", grassCategoryValue)

        weatherJSON.put("moldName", moldName)
        weatherJSON.put("moldValue", moldValue)
        weatherJSON.put("moldCategory", moldCategory)
        weatherJSON.put("moldCategoryValue", moldCategoryValue)

        weatherJSON.put("ragweedName", ragweedName)
        weatherJSON.put("ragweedValue", ragweedValue)
        weatherJSON.put("ragweedCategory", ragweedCategory)
        weatherJSON.put("ragweedCategoryValue", ragweedCategoryValue)

        weatherJSON.put("treeName", treeName)
        weatherJSON.put("treeValue", treeValue)
        weatherJSON.put("treeCategory", treeCategory)
        weatherJSON.put("treeCategoryValue", treeCategoryValue)

        weatherJSON.put("uvIndexName", uvIndexName)
        weatherJSON.put("uvIndexValue", uvIndexValue)
        weatherJSON.put("uvIndexCategory", uvIndexCategory)
        weatherJSON.put("uvIndexCategoryValue", uvIndexCategoryValue)

        // The single object is wrapped in a list so the result is a JSONArray holding exactly one
        // element.
        val weatherJSONList = java.util.ArrayList<JSONObject>()
        weatherJSONList.add(weatherJSON)
        // JSONArray(Collection) builds the array from the list, giving [ { ... } ] with the flat
        // object at index 0.
        return JSONArray(weatherJSONList)
    }
}
