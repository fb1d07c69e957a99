// Stand-in for the iFlytek speech SDK's error; the stand-in recogniser never fails, so it is empty.
package com.iflytek.speech;

public class SpeechError {
}
