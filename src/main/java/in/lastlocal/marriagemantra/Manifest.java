package in.lastlocal.marriagemantra;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Prefixed with the app package so the permission name is unique.
     */
    public static final String C2D_MESSAGE = "in.lastlocal.marriagemantra.permission.C2D_MESSAGE";
  }
}
