// Stand-in for the recorder SDK's TGprsFrame_SHTL (a GPS information record); the stand-in recorders send none.
package com.Player.Source;

public class TGprsFrame_SHTL {
}
