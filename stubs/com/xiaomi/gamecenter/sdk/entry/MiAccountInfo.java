// Stand-in for the channel sign-in SDK's account (the SDK is not part of this project); the
// stand-in never signs anybody in, so no account is ever made.
package com.xiaomi.gamecenter.sdk.entry;

public class MiAccountInfo {
}
