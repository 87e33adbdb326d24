// Stand-in for cn.sharesdk.framework.Platform (ShareSDK): the target a share went to; here always
// Android's share sheet.
package cn.sharesdk.framework;

public class Platform {
}
