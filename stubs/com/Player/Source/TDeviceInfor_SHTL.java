// Stand-in for the recorder SDK's TDeviceInfor_SHTL (a device information record); the stand-in recorders send none.
package com.Player.Source;

public class TDeviceInfor_SHTL {
}
