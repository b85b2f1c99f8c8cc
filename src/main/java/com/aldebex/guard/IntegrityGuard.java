/*
 * Keeps a process-wide tamper verdict built from configured counters and a private state file that
 * stores encoded elapsed uptime and a checksum. configure must run first: it stores the context
 * and counters, may rewrite the file, and sets initialized, without which syncState does nothing.
 * verify checks its arguments, reads the file back through syncState and tests counter bounds,
 * while isTampered writes the file again and so advances the stored seconds. All state is static
 * and shared; each failure sets failed plus a code and an optional detail, and a later failure
 * overwrites the earlier code.
 */
package com.aldebex.guard;

import android.content.Context;
import android.os.SystemClock;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.Random;

public class IntegrityGuard {

  static private String stateFileName="cache.db";
  /**
   * Once set, stays true until configure or verify clears it; isTampered returns true immediately
   * while it is set.
   */
  static private boolean failed=false;
  static private String failureCode="";
  static private String failureDetail="";
  static public boolean expectFreshInstall=false;
  static public boolean resetRequested=false;
  /**
   * Written into the state file as a fixed marker; a read that finds the marker sets it, and
   * nothing here sets it back to false.
   */
  static public boolean flagged=false;
  /**
   * Upper bound shared by exceedsLimit, the elapsed-seconds check in syncState and the total check
   * in exceedsAnyLimit.
   */
  static private int limit=56348912;
  /**
   * Guards syncState against re-entry; it is cleared at the end even after a caught exception.
   */
  static private boolean busy=false;
  static private long lastElapsedSeconds=0;
  static private boolean initialized=false;
  /**
   * Lets only the first successful read per process compare the stored total with the current base
   * sum.
   */
  static private boolean firstCheck=true;

  /**
   * Each group of base, peak and max is compared in verify; the stage values are range-tested
   * against max in configure and exceedsAnyLimit.
   */
  static private int baseA,peakA,maxA;
  static private int baseB,peakB,maxB;
  static private int baseC,peakC,maxC;
  static private int baseD,peakD,maxD;
  static private int stageA,stageB,stageC,stageD;
  static private int total;
  static private Context appContext;
  static private long elapsedSeconds;
  static private long checksum;

  public static int configure(int r00,int r01,int r02,int r03,int r04,
      int r10,int r11,int r12,int r13,int r14,
      int r20,int r21,int r22,int r23,int r24,int r25,
      int r30,int r31,int r32,int r33,int r34,int r35,int r36,
      Context context)
  {
    // Only the first three arguments of each group are kept; the rest count only toward total.
    baseA=r00;peakA=r01;maxA=r02;
    baseB=r10;peakB=r11;maxB=r12;
    baseC=r20;peakC=r21;maxC=r22;
    baseD=r30;peakD=r31;maxD=r32;
    appContext=context;
    failed=false;
    failureCode="";
    failureDetail="";

    // Sum of all 23 arguments in int arithmetic, returned to the caller and compared with limit in
    // exceedsAnyLimit.
    total=r00+r01+r02+r03+r04+
    r10+r11+r12+r13+r14+
    r20+r21+r22+r23+r24+r25+
    r30+r31+r32+r33+r34+r35+r36;

    initialized=true;

    // A reset path writes a new state file; otherwise the file must already exist or the code
    // becomes _01.
    if(expectFreshInstall||resetRequested)
    {
      resetState();
    }
    else
    {
      if(baseA+baseB+baseC+baseD==0)
      {
        elapsedSeconds=0;
      }

      if(!appContext.getFileStreamPath(stateFileName).isFile())
      {
        failureCode="_01";
        failed=true;
      }
    }

    // Any stage value in 1..max fails; the checks run in order, so with stageA and stageD both in
    // range the code ends as _05 with stageD as detail.
    if(stageA>0&&stageA<=maxA)
    {
      failureCode="_02";
      failureDetail=Integer.toString(stageA);
      failed=true;
    }

    if(stageB>0&&stageB<=maxB)
    {
      failureCode="_03";
      failureDetail=Integer.toString(stageB);
      failed=true;
    }

    if(stageC>0&&stageC<=maxC)
    {
      failureCode="_04";
      failureDetail=Integer.toString(stageC);
      failed=true;
    }

    if(stageD>0&&stageD<=maxD)
    {
      failureCode="_05";
      failureDetail=Integer.toString(stageD);
      failed=true;
    }

    return total;
  }

  public static int checkValue(int value)
  {
    // Multiplication and % bind before ^, so value 1 gives 1451%457 = 80, then 80^451 = 403; large
    // values wrap in the int product.
    return (value*1451)%457^0x1c3;
  }

  public static boolean exceedsLimit(int value)
  {
    if(value>limit)
    {
      failureCode="_06";
      failureDetail=Integer.toString(value);
      failed=true;
      return true;
    }
    else
    {
      return false;
    }
  }

  public static boolean verify(int original, int key, int valueToCheck)
  {
    // Only the flag is cleared, so failureCode may still hold a code from an earlier failure.
    failed=false;

    if(original!=key)
    {
      failureCode="_07";
      failed=true;
      return true;
    }

    if(valueToCheck!=checkValue(original))
    {
      failureCode="_08";
      failed=true;
      return true;
    }

    if(!initialized)
    {
      return false;
    }

    // Reading may set failed through codes _24 or _25; an empty code at that point becomes "??".
    syncState(false);//read file

    if(failed)
    {
      if("".equals(failureCode))
      {
        failureCode="??";
      }
      return true;
    }

    // Peak may exceed base by at most one: base 3 with peak 4 passes, while peak 5 fails with
    // detail "5_3".
    if(peakA>baseA+1)
    {
      failureCode="_09";
      failureDetail=peakA+"_"+baseA;
      failed=true;
      return true;
    }
    if(peakB>baseB+1)
    {
      failureCode="_10";
      failureDetail=peakB+"_"+baseB;
      failed=true;
      return true;
    }
    if(peakC>baseC+1)
    {
      failureCode="_11";
      failureDetail=peakC+"_"+baseC;
      failed=true;
      return true;
    }
    if(peakD>baseD+1)
    {
      failureCode="_12";
      failureDetail=peakD+"_"+baseD;
      failed=true;
      return true;
    }

    if(maxA>745)
    {
      failureCode="_13";
      failureDetail=Integer.toString(maxA);
      failed=true;
      return true;
    }

    if(maxB>745)
    {
      failureCode="_14";
      failureDetail=Integer.toString(maxB);
      failed=true;
      return true;
    }

    // The C and D maxima scale with their base: baseC 2 allows up to 624, so maxC 625 fails.
    if(maxC>(baseC+1)*208)
    {
      failureCode="_15";
      failureDetail=maxC+"_"+baseC;
      failed=true;
      return true;
    }

    if(maxD>(baseD+1)*208)
    {
      failureCode="_16";
      failureDetail=maxD+"_"+baseD;
      failed=true;
      return true;
    }

    return false;
  }

  private static long computeChecksum(int base)
  {
    // With elapsedSeconds 0 and base 0 the product is 0, so the checksum is 0^0x5ab = 1451.
    return ((elapsedSeconds+base)*451)%457^0x5ab;
  }

  private static int transformInt(boolean isEncoding, int value)
  {
    if(isEncoding)
    {
      // Bit reversal is its own inverse, so decoding XORs first, reverses, then subtracts one,
      // undoing each encoding step in reverse order.
      return Integer.reverse(value+1)^12356789;
    }
    else
    {
      return Integer.reverse(value^12356789)-1;
    }
  }

  private static long transformLong(boolean isEncoding, long value)
  {
    if(isEncoding)
    {
      return Long.reverse(value+1)^12356789;
    }
    else
    {
      return Long.reverse(value^12356789)-1;
    }
  }

  public static boolean isTampered()
  {
    if(failed)
    {
      return true;
    }

    if(!initialized)
    {
      return false;
    }

    if(appContext!=null)
    {
      if(!appContext.getFileStreamPath(stateFileName).isFile())
      {
        failureCode="_20";
        failed=true;
        return true;
      }
    }

    // Writing adds the uptime since the previous sync to elapsedSeconds and can fail with _23.
    syncState(true);//write file
    //updates elapsedSeconds
    //updates checksum

    if(failed)
    {
      return true;
    }

    if(baseD+baseC+baseB+baseA<100)
    {
    }
    return false;
  }

  public static void resetState()
  {
    // The flag is captured before being cleared so an existing file can still be rejected with _22
    // when a fresh install was expected; appContext must already be set by configure.
    boolean previous_a=expectFreshInstall;
    resetRequested=false;

    File f=appContext.getFileStreamPath(stateFileName);
    if(previous_a&&f.isFile())
    {
      expectFreshInstall=false;
      failureCode="_22";
      failed=true;
      return;
    }

    expectFreshInstall=false;
    // Starts the counter at one minute per base unit: bases 1, 2, 0 and 0 give 180 seconds.
    elapsedSeconds=60*(baseA+baseB+baseC+baseD);
    syncState(true);//write file
  }

  static public void syncState(boolean writing)
  {
    if(appContext==null)
    {
      return;
    }

    if(!initialized)
    {
      return;
    }

    if(busy)
    {
      return;
    }

    busy=true;

    if (writing)//write
    {
      try
      {
        Random r=new Random();

        //elapsed seconds

        if(lastElapsedSeconds==0)
        {
          // The first sync only records the uptime, so the first delta added is zero.
          lastElapsedSeconds=SystemClock.uptimeMillis()/1000;
        }

        elapsedSeconds+=(SystemClock.uptimeMillis()/1000-lastElapsedSeconds);
        lastElapsedSeconds=SystemClock.uptimeMillis()/1000;

        // Out-of-range counts record _23 and restart the counter at zero before it is written.
        if(elapsedSeconds>limit||elapsedSeconds<0)
        {
          failureCode="_23";
          failureDetail=Long.toString(elapsedSeconds);
          failed=true;
          elapsedSeconds=0;
        }

        //checksum

        int total1=baseA+baseB+baseC+baseD;
        checksum=computeChecksum(total1);

        // MODE_PRIVATE replaces the whole file on each write, so every write produces the full
        // layout below.
        DataOutputStream dos0 = new DataOutputStream(appContext.openFileOutput(stateFileName, Context.MODE_PRIVATE));

        // fixed layout: encoded header, random padding, zero markers and encoded values
        dos0.writeInt(transformInt(true,990099401));
        dos0.writeInt(transformInt(true,-885679315));
        dos0.writeInt(transformInt(true,730297333));
        dos0.writeInt(transformInt(true,-1375913683));

        // Header and padding take 43 ints before elapsedSeconds, matching the 4 plus 39 ints the
        // read branch skips.
        for(int i=0;i<19;i++){dos0.writeInt(r.nextInt());}
        dos0.writeInt(0);
        for(int i=0;i<19;i++){dos0.writeInt(r.nextInt());}

        dos0.writeLong(transformLong(true,elapsedSeconds));

        // 49 padding ints put the encoded total as the 50th int after elapsedSeconds, the last
        // value kept by the read loop of 50.
        for(int i=0;i<18;i++){dos0.writeInt(r.nextInt());}
        dos0.writeInt(0);
        for(int i=0;i<30;i++){dos0.writeInt(r.nextInt());}

        dos0.writeInt(transformInt(true, total1));

        for(int i=0;i<12;i++){dos0.writeInt(r.nextInt());}
        dos0.writeInt(0);
        for(int i=0;i<10;i++){dos0.writeInt(r.nextInt());}
        dos0.writeInt(0);
        for(int i=0;i<23;i++){dos0.writeInt(r.nextInt());}

        dos0.writeLong(transformLong(true,checksum));

        for(int i=0;i<15;i++){dos0.writeInt(r.nextInt());}
        dos0.writeInt(0);
        for(int i=0;i<12;i++){dos0.writeInt(r.nextInt());}
        dos0.writeInt(0);
        for(int i=0;i<5;i++){dos0.writeInt(r.nextInt());}

        // The marker or a random int is the 35th int after the checksum, where the read loop of 35
        // keeps its last value.
        if(flagged)
        {
          dos0.writeInt(-19989810);
        }
        else
        {
          dos0.writeInt(r.nextInt());
        }

        for(int i=0;i<6;i++){dos0.writeInt(r.nextInt());}

        dos0.close();

      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }
    else//read
    {
      try
      {
        // Set here too so that a write following an initial read counts uptime from this moment.
        if(lastElapsedSeconds==0)
        {
          lastElapsedSeconds=SystemClock.uptimeMillis()/1000;
        }

        DataInputStream dis0=new DataInputStream(appContext.openFileInput(stateFileName));

        // skips to the same positions the write branch uses
        for(int i=0;i<4;i++){dis0.readInt();}
        for(int i=0;i<39;i++){dis0.readInt();}

        elapsedSeconds=dis0.readLong();

        int total1=0;
        // Overwriting total1 on each pass keeps only the 50th int, the encoded total.
        for(int i=0;i<50;i++){total1=dis0.readInt();}

        for(int i=0;i<47;i++){dis0.readInt();}

        checksum=dis0.readLong();

        int marker=0;
        for(int i=0;i<35;i++){marker=dis0.readInt();}

        if(!flagged&&marker==-19989810)
        {
          flagged=true;
        }

        for(int i=0;i<6;i++){dis0.readInt();}

        dis0.close();

        // Values are decoded only after the whole file is read; any I/O exception is printed, and
        // fields not yet read keep their earlier values.
        total1=transformInt(false,total1);
        elapsedSeconds=transformLong(false,elapsedSeconds);
        checksum=transformLong(false,checksum);

        if(firstCheck)
        {
          firstCheck=false;
          if(total1!=baseA+baseB+baseC+baseD)
          {
            failureCode="_24";
            failureDetail=total1+"__"+baseA+"_"+baseB+"_"+baseC+"_"+baseD;
            failed=true;
            elapsedSeconds=0;
          }
        }

        // Recomputes the checksum from the decoded elapsedSeconds and stored total; a mismatch
        // gives _25 and zeroes the counter.
        if(checksum!=computeChecksum(total1))
        {
          failureCode="_25";
          failed=true;
          elapsedSeconds=0;
        }
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }

    busy=false;
  }

  public static String getFailureCode()
  {
    return failureCode;
  }

  /**
   * A gap of 110, such as 250 and 140, records _27 with detail "250_140".
   */
  public static boolean isDifferenceTooLarge(int a,int b)
  {
    if(Math.abs(a-b)>100)
    {
      failureCode="_27";
      failureDetail=a+"_"+b;
      failed=true;
      return true;
    }
    return false;
  }

  public static String getFailureDetail()
  {
    if("".equals(failureDetail))
    {
      return "";
    }
    else
    {
      // A detail of "5_3" is returned as "__5_3", ready to append to the code.
      return "__"+failureDetail;
    }
  }

  /**
   * The argument and size failures from verify and the difference check count as critical.
   */
  public static boolean isCriticalFailure()
  {
    return "_07".equals(failureCode)||
    "_08".equals(failureCode)||
    "_13".equals(failureCode)||
    "_14".equals(failureCode)||
    "_27".equals(failureCode);
  }

  /**
   * Codes _22, _23, _27 and "??" are outside this list, so a difference failure is critical but
   * not known.
   */
  public static boolean isKnownFailure()
  {
    return "_01".equals(failureCode)||
    "_02".equals(failureCode)||
    "_03".equals(failureCode)||
    "_04".equals(failureCode)||
    "_05".equals(failureCode)||
    "_06".equals(failureCode)||
    "_07".equals(failureCode)||
    "_08".equals(failureCode)||
    "_09".equals(failureCode)||
    "_10".equals(failureCode)||
    "_11".equals(failureCode)||
    "_12".equals(failureCode)||
    "_13".equals(failureCode)||
    "_14".equals(failureCode)||
    "_15".equals(failureCode)||
    "_16".equals(failureCode)||
    "_17".equals(failureCode)||
    "_18".equals(failureCode)||
    "_19".equals(failureCode)||
    "_20".equals(failureCode)||
    "_24".equals(failureCode)||
    "_25".equals(failureCode);
  }

  /**
   * Repeats the stage range tests from configure and adds the total check, without recording a
   * failure code or setting failed.
   */
  public static boolean exceedsAnyLimit()
  {
    boolean acc=false;

    if(stageA>0&&stageA<=maxA)
    {
      acc=true;
    }

    if(stageB>0&&stageB<=maxB)
    {
      acc=true;
    }

    if(stageC>0&&stageC<=maxC)
    {
      acc=true;
    }

    if(stageD>0&&stageD<=maxD)
    {
      acc=true;
    }

    if(total>limit)
    {
      acc=true;
    }

    return acc;
  }


  public static boolean isEnabledFor(Context context,int environment_type, boolean original_state)
  {
    // Returns true whatever arguments are passed.
    return true;
  }

  public static boolean isEmulator()
  {
    return false;
  }
}
