package com.dormeto.utils;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.dormeto.DormeToModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.PermissionAwareActivity;

public class Permissions {
  /**
   * Request code for the overlay settings screen.
   */
  public final static int OVERLAY = 8888;
  private static final int REQUEST_LOCATION_PERMISSION = 1;

  /**
   * True only when both location and overlay permissions are granted.
   */
  public static boolean hasPermission(ReactApplicationContext context) {
    boolean hasLocationPermission = hasLocationPermission(context);
    boolean hasOverlayPermission = hasOverlayPermission(context);

    return  hasLocationPermission && hasOverlayPermission;
  }

  /**
   * Before Android 6 the overlay permission is granted at install, so it counts as granted.
   */
  public static boolean hasOverlayPermission(ReactApplicationContext context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      return Settings.canDrawOverlays(context);

    return true;
  }

  /**
   * Before Android 6 permissions are granted at install, so location counts as granted.
   */
  public static boolean hasLocationPermission(ReactApplicationContext context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
      return true;

    return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Função para requisitar permissão de localização. Essa função funciona apenas para Android 6+
   *
   * @param context Contexto da aplicação
   * @param module Caso {@link DormeToModule} ele deve ser passado. Esse módulo é utilizado
   *               para a validação das permissões
   */
  public static void startLocationPermissionRequest(ReactApplicationContext context, DormeToModule module) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
      return;

    // Throws ClassCastException if the current activity does not implement
    // PermissionAwareActivity.
    PermissionAwareActivity activity = (PermissionAwareActivity) context.getCurrentActivity();

    // Nothing is requested when the permission is already held or there is no activity; the module
    // receives the result.
    if (!hasLocationPermission(context) && activity != null) {
      Logger.log("Requesting location permission");
      activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION, module);
    }
  }

  /**
   * Inicia pedido de permissão para desenhar sobre outros apps
   *
   * @param context Contexto da aplicação
   * @param requestCode Código de requisição da activity de configurações
   */
  public static void startPermissionRequest(ReactApplicationContext context, int requestCode) {
    if (!hasOverlayPermission(context)) {
      // The package uri opens the settings page for this app directly.
      Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
      context.startActivityForResult(intent, requestCode, null);
    }
  }
}
