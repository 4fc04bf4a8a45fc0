/*
 * Solves complex Hermitian positive-definite systems by conjugate gradients, keeping every complex
 * vector and matrix as separate real and imaginary arrays. The solver updates the solution x,
 * residual r, search direction p and product q = A p, and gets every inner product it needs from
 * dot. The self-test builds a well-conditioned random system, runs the solver on it and prints the
 * largest residual magnitude.
 */
package com.SoldeBex.Math;

import java.util.Random;

/** Complex linear algebra: conjugate-gradient solution of Hermitian positive-definite systems. */
public class ComplexMatrix_Tools
{
	/**
	 * Solves A x = b for a Hermitian positive-definite A (arrays of real and imaginary parts)
	 * by conjugate gradients; returns x as {re, im}.
	 */
	public static double[][] solveConjugateGradient(double[][] aRe, double[][] aIm, double[] bRe, double[] bIm, int maxIterations, double tolerance)
	{
		int n = bRe.length;
		double[] xRe = new double[n], xIm = new double[n];
		// Starting from x = 0 makes the first residual b itself, and the first search direction
		// equals that residual.
		double[] rRe = bRe.clone(), rIm = bIm.clone(), pRe = bRe.clone(), pIm = bIm.clone();
		double[] qRe = new double[n], qIm = new double[n];
		// The real part of conj(r)·r is the squared residual norm, and its imaginary part is zero.
		double rr = dot(rRe, rIm, rRe, rIm)[0];
		// The loop stops once the residual norm falls to tolerance times its starting norm. When b
		// is zero, rr is 0, so the loop never runs and x stays zero.
		double stop = tolerance * tolerance * Math.max(rr, Double.MIN_VALUE);
		for (int it = 0; it < maxIterations && rr > stop; it++)
		{
			// Computes q = A p by complex multiplication, with the real and imaginary parts built
			// from the four real products.
			for (int i = 0; i < n; i++)
			{
				qRe[i] = qIm[i] = 0.0;
				for (int j = 0; j < n; j++)
				{
					qRe[i] += aRe[i][j] * pRe[j] - aIm[i][j] * pIm[j];
					qIm[i] += aRe[i][j] * pIm[j] + aIm[i][j] * pRe[j];
				}
			}
			// For a Hermitian A, conj(p)·A p is real, so only the real part of the inner product
			// is used.
			double alpha = rr / dot(pRe, pIm, qRe, qIm)[0];
			for (int i = 0; i < n; i++)
			{
				xRe[i] += alpha * pRe[i]; xIm[i] += alpha * pIm[i];
				rRe[i] -= alpha * qRe[i]; rIm[i] -= alpha * qIm[i];
			}
			double rrNew = dot(rRe, rIm, rRe, rIm)[0];
			// beta is the ratio of the new squared residual norm to the old one, which keeps
			// successive search directions A-conjugate.
			double beta = rrNew / rr;
			rr = rrNew;
			for (int i = 0; i < n; i++)
			{
				pRe[i] = rRe[i] + beta * pRe[i];
				pIm[i] = rIm[i] + beta * pIm[i];
			}
		}
		return new double[][] { xRe, xIm };
	}

	/** Hermitian inner product conj(u) . v as {re, im}. */
	protected static double[] dot(double[] uRe, double[] uIm, double[] vRe, double[] vIm)
	{
		// The first vector is conjugated: for u = i and v = i, re = 1 and im = 0.
		double re = 0.0, im = 0.0;
		for (int i = 0; i < uRe.length; i++)
		{
			re += uRe[i] * vRe[i] + uIm[i] * vIm[i];
			im += uRe[i] * vIm[i] - uIm[i] * vRe[i];
		}
		return new double[] { re, im };
	}

	/** Self-test: solves a random Hermitian positive-definite system and prints the largest residual. */
	public static void testConjugateGradientSolution()
	{
		// The fixed seed makes the system, and so the printed residual, the same on every run.
		int n = 20;
		Random random = new Random(1);
		double[][] mRe = new double[n][n], mIm = new double[n][n];
		for (int i = 0; i < n; i++)
			for (int j = 0; j < n; j++) { mRe[i][j] = random.nextGaussian(); mIm[i][j] = random.nextGaussian(); }
		// A = M^H M + n I
		double[][] aRe = new double[n][n], aIm = new double[n][n];
		// M^H M is Hermitian positive semidefinite, and adding n to the diagonal lifts every
		// eigenvalue by at least n, so the system is positive definite.
		for (int i = 0; i < n; i++)
			for (int j = 0; j < n; j++)
			{
				for (int k = 0; k < n; k++)
				{
					aRe[i][j] += mRe[k][i] * mRe[k][j] + mIm[k][i] * mIm[k][j];
					aIm[i][j] += mRe[k][i] * mIm[k][j] - mIm[k][i] * mRe[k][j];
				}
				if (i == j) aRe[i][j] += n;
			}
		double[] bRe = new double[n], bIm = new double[n];
		for (int i = 0; i < n; i++) { bRe[i] = random.nextGaussian(); bIm[i] = random.nextGaussian(); }
		// The cap of 10n iterations is well above the n steps that conjugate gradients needs in
		// exact arithmetic.
		double[][] x = solveConjugateGradient(aRe, aIm, bRe, bIm, 10 * n, 1e-12);
		double worst = 0.0;
		for (int i = 0; i < n; i++)
		{
			// Each row's residual A x − b starts from −b, and the products of that row are then
			// added.
			double re = -bRe[i], im = -bIm[i];
			for (int j = 0; j < n; j++)
			{
				re += aRe[i][j] * x[0][j] - aIm[i][j] * x[1][j];
				im += aRe[i][j] * x[1][j] + aIm[i][j] * x[0][j];
			}
			worst = Math.max(worst, Math.hypot(re, im));
		}
		System.out.println("conjugate gradient test: n = " + n + ", largest residual = " + worst);
	}
}
