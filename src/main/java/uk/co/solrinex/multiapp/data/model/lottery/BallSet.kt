/*
 * Holds how one set of lottery balls is drawn and picked, with helpers choosing the outline.
 */
package uk.co.solrinex.multiapp.data.model.lottery

import uk.co.solrinex.R

data class BallSet(
    var id : Int = 1,
    var name : String = "",
    var colour : Int = R.color.colorPrimary,
    var edge : Int = 0,
    var strokeWidth : Int = 10,
    var textColour : Int = R.color.white,
    var preText : String = "",
    var postText : String = "",
    var isNonInt : Boolean = false,
    var image : Int? = null,
    var isBonus : Boolean = false,
    var isOptional : Boolean = false,
    var isMultiplier : Boolean = false,
    var pickMin : Int? = null,
    var pickOverride : Int? = null,
    var minValue : Int = 1
){


    fun hasStroke()= edge >0

    /**
     * Returns edge when it is positive, else falls back to the fill colour, so edge 0 gives
     * colour.
     */
    fun getStrokeColour() : Int{
        return if(edge >0)
            edge
        else
            colour
    }
}
