/*
 * Encodes each character as its code minus the previous character's code plus 123, and decodes
 * such arrays back into a string, with -1 marking the end.
 */
package com.qualetia.relaxhome.util

object AppS {
    fun getEMessage(): IntArray {
        var cpo = cpei.toChar()
        var cpN: Char
        // previous encoded character
        var cpPrev = 0.toChar()
        var r=IntArray(10000)
        var s = "{"
        var i=0
        for(cp in "".toCharArray())
        {
            // The first character is measured against cpei (43), and each later one against the
            // character before it.
            cpN = (cp - cpo + 100 + 23).toChar()
            r[i]+=(cpN.code) as Int
            s+= (cpN.code) as Int
            s+=","
            if(cpN == 171.toChar()  && cpPrev=='8') Log.d("MCDEI", cp.toString())
            if(cpN == 'r'  && cpPrev=='[') Log.d("MCDEI", cp.toString())
            cpPrev = cpN
            cpo = cp
            i+=1
        }
        Log.d("EM",s)
        r[i]=-1
        return r
    }

    /**
     * Reverses getEMessage: each value plus the previous decoded code minus 123 gives the next
     * code, so cpd must equal the seed used when encoding; for example cpd 10 and [120, 130, -1]
     * give codes 7 then 14.
     */
    fun getDMessage(cpd: Int, me: IntArray): String {
        var s = ""
        var cpo = cpd
        var cpN: Int
        for(n in me)
        {
            if(n==-1) break
            cpN = (n + cpo - 100 - 23).toChar().code
            cpo = cpN
            s += cpN.toChar()
        }
        return s
    }

    private const val cpei = 43

    /**
     * Encoded table in the format getDMessage reads, ended by -1.
     */
    var mi = intArrayOf(
        101, 160, 54, 128, 170, 131, 133, 55, 122, 138, 131, 151,
        128, 118, 93, 101, 157, 89, 157, 140, 143, 78, 97, 179, 84,
        163, 98, 157, 112, 126, 90, 146, 74, 182, 88, 101, 189, 56,
        156, 139, 76, 139, 107, 154, 157, 77, 130, 133, 111, 149, 91,
        128, 168, 111, 131, 122, 79, 169, 92, 117, 110, 107, 170, 126,
        91, 136, 142, 79, 179, 63, 119, 195, 82, 163, 89, 140, 128,
        128, 87, 132, 95, 120, 143, 114, 172, 117, 65, 174, 125, 135,
        86, 130, 141, 105, 121, 125, 104, 128, 106, 169, 106, 93, 169,
        137, 131, 91, 116, 131, 121, 100, 107, 159, 160, 117, 73, 108,
        181, 104, 108, 147, 76, 182, 87, 148, 79, 164, 113, 87, 179,
        131, 91, 114, -1
    )
}
