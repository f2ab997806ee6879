package com.britenix.reignofnether.orthoview;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;

public class OrthoviewErrorHandler {

    private static final Minecraft MC = Minecraft.getInstance();

    // Error tracking
    private static final ConcurrentHashMap<ErrorType, AtomicInteger> errorCounts = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<ErrorType, Long> lastErrorTime = new ConcurrentHashMap<>();

    // Configuration
    private static final int MAX_ERRORS_PER_TYPE = 5;
    private static final long ERROR_RESET_TIME_MS = 30000; // 30 seconds
    private static final long MIN_ERROR_INTERVAL_MS = 1000; // 1 second between same error types

    // Recovery state
    private static boolean systemInRecoveryMode = false;
    private static long recoveryStartTime = 0;
    private static final long RECOVERY_DURATION_MS = 10000; // 10 seconds

    public enum ErrorType {
        CAMERA_MOVEMENT_FAILED("Camera movement failed"),
        INVALID_PLAYER_STATE("Invalid player state"),
        WORLD_ACCESS_ERROR("World access error"),
        COORDINATE_CALCULATION_ERROR("Coordinate calculation error"),
        SMOOTH_TRANSITION_ERROR("Smooth transition error"),
        INPUT_PROCESSING_ERROR("Input processing error"),
        RENDERING_ERROR("Rendering error"),
        FOG_INTEGRATION_ERROR("Fog integration error"),
        LEAVES_HIDING_ERROR("Leaves hiding error"),
        COLLISION_DETECTION_ERROR("Collision detection error");

        private final String description;

        ErrorType(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    public enum RecoveryStrategy {
        RESET_CAMERA,           // Reset the camera
        DISABLE_SMOOTH_TRANSITIONS, // Disable smooth camera transitions
        FALLBACK_TO_BASIC_MODE, // Fall back to basic orthoview mode
        RESTART_ORTHOVIEW,      // Restart the orthoview system
        GRACEFUL_SHUTDOWN       // Gracefully shutdown orthoview
    }

    /**
     * Handles an error with automatic recovery strategies
     */
    public static boolean handleError(ErrorType errorType, Exception exception, String context) {
        try {
            // Check if we should throttle this error
            if (shouldThrottleError(errorType)) {
                return false;
            }

            // Record the error
            errorCounts.computeIfAbsent(errorType, k -> new AtomicInteger(0)).incrementAndGet();
            lastErrorTime.put(errorType, System.currentTimeMillis());

            // Log the error
            logError(errorType, exception, context);

            // Check if we need to enter recovery mode
            if (shouldEnterRecoveryMode(errorType)) {
                enterRecoveryMode();
            }

            // Apply recovery strategy
            RecoveryStrategy strategy = getRecoveryStrategy(errorType);
            // This returns true whenever the strategy ran, even though the original operation
            // failed.
            return applyRecoveryStrategy(strategy, errorType, context);

        } catch (Exception handlerException) {
            // If error handler itself fails, use emergency shutdown
            emergencyShutdown("Error handler failed: " + handlerException.getMessage());
            return false;
        }
    }

    /**
     * Handles a simple error with a message string
     */
    public static boolean handleError(ErrorType errorType, String message, String context) {
        // The wrapper exception is created here, so any stack trace printed for it starts in this
        // method, not at the caller's failure.
        return handleError(errorType, new RuntimeException(message), context);
    }

    /**
     * Checks if an error should be throttled to prevent spam
     */
    private static boolean shouldThrottleError(ErrorType errorType) {
        Long lastTime = lastErrorTime.get(errorType);
        if (lastTime != null) {
            long timeSinceLastError = System.currentTimeMillis() - lastTime;
            return timeSinceLastError < MIN_ERROR_INTERVAL_MS;
        }
        return false;
    }

    /**
     * Checks if the system should enter recovery mode
     */
    private static boolean shouldEnterRecoveryMode(ErrorType errorType) {
        AtomicInteger count = errorCounts.get(errorType);
        return count != null && count.get() >= MAX_ERRORS_PER_TYPE;
    }

    /**
     * Enters recovery mode
     */
    private static void enterRecoveryMode() {
        // While already in recovery, this returns before the counts are cleared, so counts keep
        // rising until the next prune.
        if (systemInRecoveryMode) return; // Already in recovery mode

        systemInRecoveryMode = true;
        recoveryStartTime = System.currentTimeMillis();

        if (MC.player != null) {
            MC.player.sendSystemMessage(Component.literal(
                "[Orthoview] System entering recovery mode due to errors. Some features may be temporarily disabled."
            ));
        }

        // Reset the camera
        CameraManager.reset();

        // Clear error counts
        errorCounts.clear();
    }

    /**
     * Checks if the system should exit recovery mode
     */
    public static void checkRecoveryMode() {
        if (systemInRecoveryMode) {
            long timeSinceRecovery = System.currentTimeMillis() - recoveryStartTime;
            if (timeSinceRecovery >= RECOVERY_DURATION_MS) {
                exitRecoveryMode();
            }
        }

        // Reset old errors
        resetOldErrors();
    }

    /**
     * Exits recovery mode
     */
    private static void exitRecoveryMode() {
        systemInRecoveryMode = false;

        if (MC.player != null) {
            MC.player.sendSystemMessage(Component.literal(
                "[Orthoview] System recovery complete. Full functionality restored."
            ));
        }
    }

    /**
     * Resets old errors that have expired
     */
    private static void resetOldErrors() {
        long currentTime = System.currentTimeMillis();

        lastErrorTime.entrySet().removeIf(entry ->
            currentTime - entry.getValue() > ERROR_RESET_TIME_MS
        );

        // Reset error counts for errors that haven't occurred recently
        errorCounts.entrySet().removeIf(entry ->
            !lastErrorTime.containsKey(entry.getKey())
        );
    }

    /**
     * Gets the appropriate recovery strategy for an error type
     */
    private static RecoveryStrategy getRecoveryStrategy(ErrorType errorType) {
        switch (errorType) {
            case CAMERA_MOVEMENT_FAILED:
            case COORDINATE_CALCULATION_ERROR:
                return RecoveryStrategy.RESET_CAMERA;

            case SMOOTH_TRANSITION_ERROR:
                return RecoveryStrategy.DISABLE_SMOOTH_TRANSITIONS;

            case INVALID_PLAYER_STATE:
            case WORLD_ACCESS_ERROR:
                return RecoveryStrategy.FALLBACK_TO_BASIC_MODE;

            case INPUT_PROCESSING_ERROR:
            case RENDERING_ERROR:
                return RecoveryStrategy.RESTART_ORTHOVIEW;

            case FOG_INTEGRATION_ERROR:
            case LEAVES_HIDING_ERROR:
                return RecoveryStrategy.FALLBACK_TO_BASIC_MODE;

            default:
                return RecoveryStrategy.RESET_CAMERA;
        }
    }

    /**
     * Applies the recovery strategy
     */
    private static boolean applyRecoveryStrategy(RecoveryStrategy strategy, ErrorType originalError, String context) {
        try {
            switch (strategy) {
                case RESET_CAMERA:
                    CameraManager.reset();
                    showUserMessage("Camera reset due to " + originalError.getDescription().toLowerCase());
                    return true;

                case DISABLE_SMOOTH_TRANSITIONS:
                    CameraManager.reset();
                    showUserMessage("Smooth camera transitions temporarily disabled");
                    return true;

                case FALLBACK_TO_BASIC_MODE:
                    // Reset to basic orthoview functionality
                    CameraManager.reset();
                    InputManager.reset();
                    showUserMessage("Orthoview switched to basic mode");
                    return true;

                case RESTART_ORTHOVIEW:
                    // Restart the orthoview system
                    if (OrthoviewClientEvents.isEnabled()) {
                        OrthoviewClientEvents.toggleEnable();
                        showUserMessage("Orthoview restarting...");
                    }
                    return true;

                case GRACEFUL_SHUTDOWN:
                    emergencyShutdown("Critical error: " + originalError.getDescription());
                    return false;

                default:
                    return false;
            }
        } catch (Exception recoveryException) {
            // logError is used instead of handleError, so a failing recovery is neither counted
            // nor able to recurse into another recovery.
            logError(ErrorType.RENDERING_ERROR, recoveryException, "Recovery strategy failed: " + strategy);
            return false;
        }
    }

    /**
     * Emergency shutdown of the orthoview system
     */
    private static void emergencyShutdown(String reason) {
        try {
            // Disable orthoview completely
            if (OrthoviewClientEvents.isEnabled()) {
                OrthoviewClientEvents.toggleEnable();
            }

            if (MC.player != null) {
                MC.player.sendSystemMessage(Component.literal(
                    "[Orthoview] Emergency shutdown: " + reason
                ));
            }

        } catch (Exception e) {
            // Last resort - just log to console
            System.err.println("[Orthoview] Emergency shutdown failed: " + e.getMessage());
        }
    }

    /**
     * Logs an error to console, with a stack trace in debug mode
     */
    private static void logError(ErrorType errorType, Exception exception, String context) {
        String message = String.format("[Orthoview Error] %s in %s: %s",
            errorType.getDescription(),
            context,
            exception != null ? exception.getMessage() : "Unknown error"
        );

        System.err.println(message);

        // Print the stack trace if the debug screen is enabled
        if (MC.options.renderDebug && exception != null) {
            exception.printStackTrace();
        }
    }

    /**
     * Shows a user-friendly message to the player
     */
    private static void showUserMessage(String message) {
        if (MC.player != null) {
            MC.player.sendSystemMessage(Component.literal("[Orthoview] " + message));
        }
    }

    /**
     * Checks if the system is currently in recovery mode
     */
    public static boolean isInRecoveryMode() {
        return systemInRecoveryMode;
    }

    /**
     * Gets error statistics for debugging
     */
    public static String getErrorStatistics() {
        StringBuilder stats = new StringBuilder();
        stats.append("Orthoview Error Statistics:\n");

        if (errorCounts.isEmpty()) {
            stats.append("No errors recorded");
        } else {
            // Iterating the enum instead of the map keeps the output in declaration order. A count
            // present but at zero is skipped.
            for (ErrorType errorType : ErrorType.values()) {
                AtomicInteger count = errorCounts.get(errorType);
                if (count != null && count.get() > 0) {
                    stats.append(String.format("- %s: %d errors\n",
                        errorType.getDescription(),
                        count.get()
                    ));
                }
            }
        }

        if (systemInRecoveryMode) {
            long timeInRecovery = System.currentTimeMillis() - recoveryStartTime;
            stats.append(String.format("System in recovery mode for %d seconds\n",
                timeInRecovery / 1000
            ));
        }

        return stats.toString();
    }

    /**
     * Safe execution wrapper - executes code with error handling
     */
    public static boolean safeExecute(Runnable operation, ErrorType errorType, String context) {
        try {
            operation.run();
            return true;
        } catch (Exception e) {
            // The result is handleError's, so true means a recovery was applied, not that the
            // operation succeeded.
            return handleError(errorType, e, context);
        }
    }

    /**
     * Safe execution wrapper with return value
     */
    public static <T> T safeExecute(Supplier<T> operation, T defaultValue, ErrorType errorType, String context) {
        try {
            return operation.get();
        } catch (Exception e) {
            // The handler's result is ignored, and the caller always receives defaultValue on
            // failure.
            handleError(errorType, e, context);
            return defaultValue;
        }
    }

    /**
     * Validates that the orthoview system is in a valid state
     */
    public static boolean validateOrthoviewState() {
        // Check player state
        if (MC.player == null) {
            handleError(ErrorType.INVALID_PLAYER_STATE, "Player is null", "validateOrthoviewState");
            return false;
        }

        // Check world state
        if (MC.level == null) {
            handleError(ErrorType.WORLD_ACCESS_ERROR, "Level is null", "validateOrthoviewState");
            return false;
        }

        // Check if in valid game mode
        if (MC.gameMode != null &&
            (MC.gameMode.getPlayerMode() == GameType.ADVENTURE ||
             MC.gameMode.getPlayerMode() == GameType.SURVIVAL)) {
            handleError(ErrorType.INVALID_PLAYER_STATE, "Orthoview not supported in Adventure/Survival mode", "validateOrthoviewState");
            return false;
        }

        return true;
    }
}
