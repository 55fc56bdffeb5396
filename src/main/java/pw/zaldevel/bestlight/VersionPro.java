package pw.zaldevel.bestlight;

public class VersionPro {
    /**
     * StartActivity reads this flag to allow a stored timer step.
     */
    public final boolean lPro = false;  // <===== чтобы сделать версию PRO надо изменить на "true"
}
