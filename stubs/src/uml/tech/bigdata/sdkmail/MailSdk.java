package uml.tech.bigdata.sdkmail;

/**
 * Stand-in for the mail SDK, whose mail server can't be had here; nothing of it is called.
 */
public class MailSdk {
}
