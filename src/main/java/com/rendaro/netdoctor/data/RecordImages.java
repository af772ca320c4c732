/*
 * Image-list record holding a count string and a list of image strings, with an integer view of
 * the count.
 */
package com.rendaro.netdoctor.data;

import com.rendaro.netdoctor.NoProguard;
import com.rendaro.netdoctor.util.Logger;

import java.util.ArrayList;

public class RecordImages implements NoProguard {

    private String num;
    private ArrayList<String> list;

    public String getNum() {
        return num;
    }
    /**
     * Parses num to an int, e.g. "3" gives 3. A non-numeric or null num makes Integer.valueOf
     * throw NumberFormatException, which is logged, and 0 is returned. The count is not compared
     * with list.size().
     */
    public int getNumInt(){
        try {
            return Integer.valueOf(num);
        }catch (NumberFormatException e){
            Logger.logException("RecordImages",e);
        }
        return 0;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public ArrayList<String> getList() {
        return list;
    }

    public void setList(ArrayList<String> list) {
        this.list = list;
    }

}
