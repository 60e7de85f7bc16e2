// Stand-in for the recorder SDK's TParserurl_HBGK (a parsed URL record); the stand-in recorders send none.
package com.Player.Source;

public class TParserurl_HBGK {
}
