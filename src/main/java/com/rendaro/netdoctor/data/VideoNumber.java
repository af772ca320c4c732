/*
 * Groups video figures for the seven days of a week. The outer object holds one slot per day, and
 * each slot is an instance of that day's own inner class carrying a videostatus and a videoseenum
 * string. Callers build a day object, fill its two strings through its setters, and attach it with
 * the matching day setter; reads go back through the day getter and then the string getter. Every
 * day class is non-static, so a day object can only be created through an existing VideoNumber
 * instance, as in outer.new Monday().
 */
package com.rendaro.netdoctor.data;

public class VideoNumber {

    /**
     * Each day slot stays null until its setter is called, so readers must check the day getter's
     * result before calling into it.
     */
    private Monday mon;//星期一的数据

	private Tuesday tue;//星期二的数据

	private Wednesday wed;//星期三

	private Thursday thu;//星期四

    private Friday fri;//星期五

    private Saturday sat;//星期六

    private Sunday sun;//星期日

    /**
     * Returns the stored reference as is; no day object is created on demand.
     */
    public Monday getMon() {
        return mon;
    }

    public void setMon(Monday mon) {
        this.mon = mon;
    }

    public Tuesday getTue() {
        return tue;
    }

    public void setTue(Tuesday tue) {
        this.tue = tue;
    }

    public Wednesday getWed() {
        return wed;
    }

    public void setWed(Wednesday wed) {
        this.wed = wed;
    }

    public Thursday getThu() {
        return thu;
    }

    public void setThu(Thursday thu) {
        this.thu = thu;
    }

    public Friday getFri() {
        return fri;
    }

    public void setFri(Friday fri) {
        this.fri = fri;
    }

    public Saturday getSat() {
        return sat;
    }

    public void setSat(Saturday sat) {
        this.sat = sat;
    }

    public Sunday getSun() {
        return sun;
    }

    public void setSun(Sunday sun) {
        this.sun = sun;
    }

    /**
     * Non-static inner class: each instance keeps a link to the VideoNumber that created it, and
     * both strings stay null until set.
     */
    public class Monday{
        private String videostatus;

        /**
         * Kept as a String, not a number, so no parsing or range check happens here.
         */
        private String videoseenum;

        public String getVideostatus() {
            return videostatus;
        }

        public void setVideostatus(String videostatus) {
            this.videostatus = videostatus;
        }

        public String getVideoseenum() {
            return videoseenum;
        }

        public void setVideoseenum(String videoseenum) {
            this.videoseenum = videoseenum;
        }
    }

   /**
    * Same two-string shape as Monday but a distinct type, so a Monday object cannot be passed to
    * setTue.
    */
   public class Tuesday{
       private String videostatus;

       private String videoseenum;

       public String getVideostatus() {
           return videostatus;
       }

       public void setVideostatus(String videostatus) {
           this.videostatus = videostatus;
       }

       public String getVideoseenum() {
           return videoseenum;
       }

       public void setVideoseenum(String videoseenum) {
           this.videoseenum = videoseenum;
       }
   }

  public class Wednesday{
      private String videostatus;

      private String videoseenum;

      public String getVideostatus() {
          return videostatus;
      }

      public void setVideostatus(String videostatus) {
          this.videostatus = videostatus;
      }

      public String getVideoseenum() {
          return videoseenum;
      }

      public void setVideoseenum(String videoseenum) {
          this.videoseenum = videoseenum;
      }
  }

  public class  Thursday{
      private String videostatus;

      private String videoseenum;

      public String getVideostatus() {
          return videostatus;
      }

      public void setVideostatus(String videostatus) {
          this.videostatus = videostatus;
      }

      public String getVideoseenum() {
          return videoseenum;
      }

      public void setVideoseenum(String videoseenum) {
          this.videoseenum = videoseenum;
      }
  }
   public class Friday{
       private String videostatus;

       private String videoseenum;

       public String getVideostatus() {
           return videostatus;
       }

       public void setVideostatus(String videostatus) {
           this.videostatus = videostatus;
       }

       public String getVideoseenum() {
           return videoseenum;
       }

       public void setVideoseenum(String videoseenum) {
           this.videoseenum = videoseenum;
       }
   }

    public class Saturday{
        private String videostatus;

        private String videoseenum;

        public String getVideostatus() {
            return videostatus;
        }

        public void setVideostatus(String videostatus) {
            this.videostatus = videostatus;
        }

        public String getVideoseenum() {
            return videoseenum;
        }

        public void setVideoseenum(String videoseenum) {
            this.videoseenum = videoseenum;
        }
    }

    /**
     * Last of the seven per-day types; it is stored in the sun slot through setSun.
     */
    public class Sunday{
        private String videostatus;

        private String videoseenum;

        public String getVideostatus() {
            return videostatus;
        }

        public void setVideostatus(String videostatus) {
            this.videostatus = videostatus;
        }

        public String getVideoseenum() {
            return videoseenum;
        }

        public void setVideoseenum(String videoseenum) {
            this.videoseenum = videoseenum;
        }
    }
}
